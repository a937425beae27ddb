package com.selronix.birthdaycards.utils

import android.app.Activity
import android.content.Context

import androidx.preference.PreferenceManager

class AdHelper(private val context: Context) {
    /**
     * Preferences are fetched on first use, so constructing this class reads nothing.
     */
    private val prefs by lazy { PreferenceManager.getDefaultSharedPreferences(context) }

    /** The activity this helper was made for; the ads SDK is started with it. */
    val activity: Activity
        get() = context as Activity

    /** Hashed ids of the devices that get test ads; none is registered. */
    val testDeviceIds: List<String> = emptyList()

    enum class AdType {
        SelectDesignInterstitial,
        EditorInterstitial,
        DesignRewarded,
        StickerRewarded
    }
}
