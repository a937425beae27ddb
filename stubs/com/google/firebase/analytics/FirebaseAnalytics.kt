// Stand-in for Firebase Analytics: keeps the events it is given (no network) and logs them.
package com.google.firebase.analytics

import android.os.Bundle
import android.util.Log
import com.google.firebase.Firebase

class FirebaseAnalytics private constructor() {
    /** Every event logged while collection is enabled, in order: name and parameters. */
    val events = mutableListOf<Pair<String, Bundle?>>()
    var collectionEnabled = true
        private set

    fun logEvent(name: String, params: Bundle?) {
        if (!collectionEnabled) return
        events.add(name to params)
        Log.i("FirebaseAnalytics", "event $name $params")
    }

    fun setAnalyticsCollectionEnabled(enabled: Boolean) {
        collectionEnabled = enabled
    }

    /**
     * Only the constants in use are defined here; the real Event and Param objects hold many more.
     */
    object Event {
        const val SCREEN_VIEW = "screen_view"
    }

    object Param {
        const val SCREEN_NAME = "screen_name"
    }

    companion object {
        internal val instance = FirebaseAnalytics()
    }
}

val Firebase.analytics: FirebaseAnalytics
    get() = FirebaseAnalytics.instance
