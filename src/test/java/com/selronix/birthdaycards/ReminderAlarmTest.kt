/*
 * Exercises reminder delivery in two ways: a broadcast to the receiver package's AlarmReceiver
 * that carries event ids, and NotifyWork run by a real WorkManager. The receiver test first saves
 * its events through EventViewModel, because the receiver reads that saved list and writes the
 * stamps back into it. It then checks the single notification, the stamps written back and the
 * next alarm.
 */
package com.selronix.birthdaycards

import android.app.AlarmManager
import android.app.NotificationManager
import android.content.Intent
import android.os.Bundle
import android.os.Looper
import androidx.work.Configuration
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.workDataOf
import com.selronix.birthdaycards.receiver.AlarmReceiver
import com.selronix.birthdaycards.utils.NotifyWork
import com.selronix.birthdaycards.viewmodel.EventViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.LocalDate
import java.time.ZoneId

@RunWith(RobolectricTestRunner::class)
class ReminderAlarmTest {
    private val context = RuntimeEnvironment.getApplication()
    private val notifications = shadowOf(context.getSystemService(NotificationManager::class.java))

    @Test
    fun alarmNotifiesTodaysEventsStampsThemAndSetsNextAlarm() {
        val today = LocalDate.now()
        val soon = today.plusDays(3)
        val events = arrayListOf(
            EventViewModel("Anna", 1, 1990, today.monthValue - 1, today.dayOfMonth, true, 0L),
            EventViewModel("Ben", 2, 1900, today.monthValue - 1, today.dayOfMonth, true, 0L),
            EventViewModel("Cleo", 3, 1985, soon.monthValue - 1, soon.dayOfMonth, true, 0L),
        )
        EventViewModel.saveEventList(context, events)

        val intent = Intent(context, AlarmReceiver::class.java)
            .putExtra("extra", Bundle().apply { putIntegerArrayList("idOfEvents", arrayListOf(1, 2)) })
        context.sendBroadcast(intent)
        shadowOf(Looper.getMainLooper()).idle()

        val posted = notifications.allNotifications
        // Events sharing a day get one notification whose title lists their names in order.
        assertEquals(1, posted.size)
        assertEquals("Birthday today: Anna, Ben", posted[0].extras.getCharSequence("android.title").toString())
        val saved = EventViewModel.jsonToEventList(context).associateBy { it.name }
        assertTrue(saved["Anna"]!!.isNotifiedToday && saved["Ben"]!!.isNotifiedToday)
        // The third event was not in the broadcast, so its stamp stays 0.
        assertEquals(0L, saved["Cleo"]!!.lastTimeNotificationShown)
        val alarm = shadowOf(context.getSystemService(AlarmManager::class.java)).nextScheduledAlarm!!
        // The next alarm fires at the start of the third event's day in the system zone.
        assertEquals(soon.atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli(), alarm.triggerAtTime)
    }

    @Test
    fun notifyWorkPostsItsNotificationWhenWorkManagerRunsIt() {
        // A default configuration starts WorkManager with its real background executor, so the
        // test has to wait for the work to finish.
        WorkManager.initialize(context, Configuration.Builder().build())
        val request = OneTimeWorkRequestBuilder<NotifyWork>().setInputData(workDataOf("appName_notification_id" to 7L)).build()
        WorkManager.getInstance(context).enqueue(request)
        // Polls up to 50 times and idles the main looper on each pass; once the work has finished,
        // the remaining passes skip the sleep.
        repeat(50) {
            shadowOf(Looper.getMainLooper()).idle()
            if (WorkManager.getInstance(context).getWorkInfoById(request.id).get().state.isFinished) return@repeat
            Thread.sleep(100)
        }

        assertEquals(WorkInfo.State.SUCCEEDED, WorkManager.getInstance(context).getWorkInfoById(request.id).get().state)
        assertEquals(1, notifications.allNotifications.size)
        // The id 7 given as input data becomes the notification's id.
        assertTrue(notifications.getNotification(7) != null)
    }
}
