// Stand-in for Firebase Crashlytics: keeps the user id, custom keys and exceptions it is given.
package com.google.firebase.crashlytics

import android.util.Log
import com.google.firebase.Firebase

class FirebaseCrashlytics private constructor() {
    var userId: String? = null
        private set
    val customKeys = mutableMapOf<String, Any>()
    val exceptions = mutableListOf<Throwable>()

    fun setUserId(id: String) {
        userId = id
    }

    fun recordException(throwable: Throwable) {
        exceptions.add(throwable)
        Log.w("FirebaseCrashlytics", "recorded", throwable)
    }

    companion object {
        private val instance = FirebaseCrashlytics()

        @JvmStatic
        fun getInstance() = instance
    }
}

class KeyValueBuilder(private val crashlytics: FirebaseCrashlytics) {
    /**
     * Only Boolean values are accepted; the real builder also takes String, Int, Long, Float and
     * Double.
     */
    fun key(key: String, value: Boolean) {
        crashlytics.customKeys[key] = value
    }
}

val Firebase.crashlytics: FirebaseCrashlytics
    get() = FirebaseCrashlytics.getInstance()

fun FirebaseCrashlytics.setCustomKeys(init: KeyValueBuilder.() -> Unit) {
    KeyValueBuilder(this).init()
}
