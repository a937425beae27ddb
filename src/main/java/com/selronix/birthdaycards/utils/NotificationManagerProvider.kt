package com.selronix.birthdaycards.utils

import android.app.NotificationManager
import android.content.Context
import android.content.ContextWrapper

class NotificationHelper(base: Context) : ContextWrapper(base) {
	/**
	 * Resolved on first access through the wrapped base context's system services.
	 */
	private val notificationManager by kotlin.lazy { getSystemService(NOTIFICATION_SERVICE) as NotificationManager }
}
