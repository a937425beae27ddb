/*
 * Keeps a context from which the default shared preferences are opened once; Kotlin's lazy is
 * synchronized by default.
 */
package com.selronix.birthdaycards.utils

import android.content.Context

import androidx.preference.PreferenceManager

class BillingRepository(private val context: Context) {
	/**
	 * Lazy, so the shared preferences load only when first accessed.
	 */
	private val prefs by lazy { PreferenceManager.getDefaultSharedPreferences(context) }
}
