/*
 * Worker that posts one high-priority notification that opens MainActivity, then reports success.
 * It reads the notification id from its input data, builds the tap intent and the notification,
 * and on Android O and later registers the channel that the notification is posted to.
 */
package com.selronix.birthdaycards.utils

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.media.AudioAttributes
import android.media.RingtoneManager
import android.os.Build

import androidx.core.app.NotificationCompat
import androidx.work.Worker
import androidx.work.WorkerParameters

import com.selronix.birthdaycards.R
import com.selronix.birthdaycards.ui.MainActivity

class NotifyWork(context: Context, params: WorkerParameters) : Worker(context, params) {
	override fun doWork(): Result {
		// The id is stored as a Long, defaults to 0 and is narrowed to Int; posting again with the
		// same id replaces the notification already shown.
		val id = inputData.getLong("appName_notification_id", 0).toInt()
		
		val intent = Intent(applicationContext, MainActivity::class.java).apply {
			// Tapping starts MainActivity in a fresh task, clearing any existing one.
			flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
			putExtra("appName_notification_id", id)
		}
		
		val notificationManager: NotificationManager = applicationContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
		val pendingIntent = PendingIntent.getActivity(applicationContext, 0, intent, PendingIntent.FLAG_IMMUTABLE)
		
		val builder = NotificationCompat.Builder(applicationContext, "appName_channel_01").apply {
			setSmallIcon(R.drawable.ic_check)
			setContentTitle("Pruebations")
			setContentText("12345")
			setDefaults(Notification.DEFAULT_ALL)
			setAutoCancel(true)
			setContentIntent(pendingIntent)
			priority = NotificationCompat.PRIORITY_MAX
			// Channels exist only from API 26; creating a channel that already exists keeps its
			// earlier sound and importance settings.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				setChannelId("appName_channel_01")
				val sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
				val audioAttributes = AudioAttributes.Builder()
					.setUsage(AudioAttributes.USAGE_NOTIFICATION_RINGTONE)
					.setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
					.build()
				val channel = NotificationChannel("appName_channel_01", "notification", NotificationManager.IMPORTANCE_HIGH).apply {
					enableLights(true)
					enableVibration(true)
					// Alternating off and on durations in milliseconds, starting with a 100 ms
					// delay.
					vibrationPattern = longArrayOf(100, 200, 300, 400, 500, 400, 300, 200, 400)
					setSound(sound, audioAttributes)
				}
				notificationManager.createNotificationChannel(channel)
			}
		}
		
		notificationManager.notify(id, builder.build())
		
		return Result.success()
	}
}
