package com.selronix.birthdaycards.utils

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.os.Build
import androidx.core.app.NotificationCompat
import com.selronix.birthdaycards.R
import com.selronix.birthdaycards.ui.MainActivity

class NotificationHelper(base: Context) : ContextWrapper(base) {
	/**
	 * Resolved on first access through the wrapped base context's system services.
	 */
	private val notificationManager by kotlin.lazy { getSystemService(NOTIFICATION_SERVICE) as NotificationManager }

	/** Posts a notification on the reminders channel; a tap opens MainActivity. */
	fun notify(title: String, content: String, context: Context) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			notificationManager.createNotificationChannel(
				NotificationChannel(CHANNEL_ID, context.getString(R.string.notification_channel_reminders), NotificationManager.IMPORTANCE_HIGH)
			)
		}
		val intent = Intent(context, MainActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
		val notification = NotificationCompat.Builder(context, CHANNEL_ID)
			.setSmallIcon(R.drawable.ic_check)
			.setContentTitle(title)
			.setContentText(content)
			.setAutoCancel(true)
			.setContentIntent(PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE))
			.build()
		notificationManager.notify(NOTIFICATION_ID, notification)
	}

	companion object {
		const val CHANNEL_ID = "reminders"
		const val NOTIFICATION_ID = 1
	}
}
