package com.selronix.birthdaycards.utils

import android.content.Context

import androidx.preference.PreferenceManager

class AdHelper(private val context: Context) {
    /**
     * Preferences are fetched on first use, so constructing this class reads nothing.
     */
    private val prefs by kotlin.lazy { PreferenceManager.getDefaultSharedPreferences(context) }

    enum class AdType {
        SelectDesignInterstitial,
        EditorInterstitial,
        DesignRewarded,
        StickerRewarded
    }
}
