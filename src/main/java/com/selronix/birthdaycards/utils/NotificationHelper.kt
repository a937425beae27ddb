/*
 * Posts reminder notifications. buildNotification makes sure the reminders channel exists on
 * Android O and later, then returns a builder with the icon, texts, auto-cancel and tap intent
 * set. notify wraps a MainActivity launch in a PendingIntent and posts the built notification.
 * Every post uses the same NOTIFICATION_ID, so a new reminder replaces one still on screen instead
 * of adding another.
 */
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
	private val manager by lazy { getSystemService(NOTIFICATION_SERVICE) as NotificationManager }

	fun getNotificationManager() = manager

	/** A notification on the reminders channel (made here) that runs the intent when tapped. */
	fun buildNotification(title: String, content: String, intent: PendingIntent): NotificationCompat.Builder {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// Creating a channel whose id already exists keeps the user's settings for it, so this
			// can run on every build without resetting them.
			manager.createNotificationChannel(
				NotificationChannel(CHANNEL_ID, getString(R.string.notification_channel_reminders), NotificationManager.IMPORTANCE_HIGH)
			)
		}
		return NotificationCompat.Builder(this, CHANNEL_ID)
			.setSmallIcon(R.drawable.ic_check)
			.setContentTitle(title)
			.setContentText(content)
			.setAutoCancel(true)
			.setContentIntent(intent)
	}

	/** Posts a notification on the reminders channel; a tap opens MainActivity. */
	fun notify(title: String, content: String, context: Context) {
		// NEW_TASK allows launching from a context that is not an activity. CLEAR_TASK drops the
		// app's existing task, so a tap starts MainActivity afresh.
		val intent = Intent(context, MainActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
		// Request code 0 with the same intent each time gives the same PendingIntent, which cannot
		// be changed once it is made because of FLAG_IMMUTABLE.
		manager.notify(NOTIFICATION_ID, buildNotification(title, content, PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE)).build())
	}

	companion object {
		/**
		 * Changing this id creates a new channel, and the user's settings on the old channel no
		 * longer apply.
		 */
		const val CHANNEL_ID = "reminders"
		const val NOTIFICATION_ID = 1
	}
}
