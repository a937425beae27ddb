/*
 * Calls a one-argument Kotlin listener only when it has been set, and always returns Unit. A row
 * tapped before its screen sets the listener is ignored without error.
 */
package com.selronix.birthdaycards.adapter;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Calls the adapters' row listeners, which the screens set after the adapter is made.
 */
final class Listeners {

    private Listeners() {
    }

    static Unit invoke(Function1 listener, Object argument) {
        if (listener != null) {
            listener.invoke(argument);
        }
        return Unit.INSTANCE;
    }
}
