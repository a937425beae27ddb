// Stand-in for Firebase Remote Config: serves the in-app defaults (an XML resource of
// <entry><key/><value/></entry>); there is no server, so a fetch activates nothing new.
package com.google.firebase.remoteconfig

import com.google.firebase.Firebase
import org.xmlpull.v1.XmlPullParser

class FirebaseRemoteConfigValue(private val value: String) {
    fun asString() = value
}

class FirebaseRemoteConfig private constructor() {
    private val values = mutableMapOf<String, String>()

    /**
     * Parses the defaults at once on the calling thread and returns nothing, while the real method
     * loads them asynchronously and returns a Task.
     */
    fun setDefaultsAsync(resourceId: Int) {
        val parser = Firebase.applicationContext.resources.getXml(resourceId)
        var key: String? = null
        var tag: String? = null
        while (parser.next() != XmlPullParser.END_DOCUMENT) {
            when (parser.eventType) {
                XmlPullParser.START_TAG -> tag = parser.name
                XmlPullParser.END_TAG -> tag = null
                XmlPullParser.TEXT -> when (tag) {
                    "key" -> key = parser.text.trim()
                    "value" -> key?.let { values[it] = parser.text.trim() }
                }
            }
        }
    }

    /** No remote values exist here: nothing is activated. */
    fun fetchAndActivate() = false

    fun getValue(key: String) = FirebaseRemoteConfigValue(values[key] ?: "")

    companion object {
        internal val instance = FirebaseRemoteConfig()
    }
}

val Firebase.remoteConfig: FirebaseRemoteConfig
    get() = FirebaseRemoteConfig.instance
