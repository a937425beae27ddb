/*
 * Tests RemindersActivity and the notifications package's AlarmReceiver, which keep birthdays as a
 * Gson array of BirthdayEvent in birthdays.json under filesDir. Adding or editing goes through an
 * AlertDialog with a name field, a year-unknown checkbox and a DatePicker. On confirmation the
 * list is re-sorted and written to the file, and one alarm is scheduled per event. The static
 * scheduleAlarm is also called directly to pin down when alarms fire. The receiver is driven both
 * by an alarm intent carrying one serialized event and by a boot broadcast that reschedules every
 * saved event.
 */
package com.selronix.birthdaycards

import android.app.AlarmManager
import android.app.NotificationManager
import android.content.ComponentName
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.widget.CheckBox
import android.widget.DatePicker
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.selronix.birthdaycards.notifications.AlarmReceiver
import com.selronix.birthdaycards.notifications.BirthdayEvent
import com.selronix.birthdaycards.ui.RemindersActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.time.Duration
import java.util.Calendar
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class RemindersActivityTest {
    private val context = RuntimeEnvironment.getApplication()
    private val alarms = shadowOf(context.getSystemService(AlarmManager::class.java))
    /**
     * The activity and the receiver both read and write this file, and tests that need existing
     * birthdays write it before launching.
     */
    private val file = File(context.filesDir, "birthdays.json")

    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))

    /**
     * Returns the names in file order, which the tests expect to match the on-screen order.
     */
    private fun saved() = Gson().fromJson(file.readText(), Array<BirthdayEvent>::class.java).map { it.name }

    private fun RemindersActivity.names() = findViewById<RecyclerView>(R.id.RecyclerEventos).let { list ->
        (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.textBirthdayName).text.toString() }
    }

    /**
     * Fills whichever dialog is showing, add or edit alike. The month is zero-based as in
     * Calendar, and the positive button confirms before idling lets the save settle.
     */
    private fun RemindersActivity.enter(name: String, year: Int, month: Int, day: Int, yearUnknown: Boolean = false) {
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        dialog.findViewById<EditText>(R.id.editTextName)!!.setText(name)
        dialog.findViewById<CheckBox>(R.id.checkBoxYear)!!.isChecked = yearUnknown
        dialog.findViewById<DatePicker>(R.id.dialog_datePicker)!!.updateDate(year, month, day)
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
    }

    private fun RemindersActivity.add(name: String, year: Int, month: Int, day: Int, yearUnknown: Boolean = false) {
        findViewById<View>(R.id.bNewReminder).performClick()
        enter(name, year, month, day, yearUnknown)
    }

    /** When the alarm of an event on that month and day fires, counted as the code does. */
    private fun alarmFor(month: Int, day: Int, upcoming: Boolean): Calendar {
        // A throwaway event with id 99 on the given month and day is scheduled, and the newest
        // recorded alarm is read back as a Calendar in the default zone.
        RemindersActivity.scheduleAlarm(context, BirthdayEvent("X", 99, 1990, month, day, true), upcoming)
        return Calendar.getInstance().apply { timeInMillis = alarms.scheduledAlarms.last().triggerAtMs }
    }

    @Test
    fun emptyListAsksThenBirthdaysAreSortedByDaySavedAndAlarmed() {
        val activity = Robolectric.buildActivity(RemindersActivity::class.java).setup().get()
        // With no saved birthdays, the add dialog opens on launch.
        assertTrue(ShadowDialog.getLatestDialog().isShowing)

        activity.add("Cleo", 1985, Calendar.JULY, 20)
        activity.add("Anna", 2001, Calendar.JANUARY, 10)
        activity.add("Ben", 2000, Calendar.MARCH, 5, yearUnknown = true)

        // The list is ordered by month and day, January before March before July, whatever the
        // birth year or the order of entry.
        assertEquals(listOf("Anna", "Ben", "Cleo"), activity.names())
        assertEquals(listOf("Anna", "Ben", "Cleo"), saved())
        // Ticking year unknown stores the second entry with year 1900.
        assertEquals(1900, Gson().fromJson(file.readText(), Array<BirthdayEvent>::class.java)[1].year)
        assertEquals(3, alarms.scheduledAlarms.size)
        alarms.scheduledAlarms.forEach {
            val time = Calendar.getInstance().apply { timeInMillis = it.triggerAtMs }
            // Every alarm is set for 00:01 on its day.
            assertEquals(listOf(0, 1), listOf(time.get(Calendar.HOUR_OF_DAY), time.get(Calendar.MINUTE)))
        }
    }

    @Test
    fun aRowShowsItsDateAndButtonsThenEditAndDeleteFollowTheFile() {
        file.writeText(Gson().toJson(listOf(BirthdayEvent("Anna", 1, 2001, 0, 10, true), BirthdayEvent("Cleo", 2, 1985, 6, 20, true))))
        val activity = Robolectric.buildActivity(RemindersActivity::class.java).setup().get()
        // A non-empty file means no dialog at launch.
        assertNull(ShadowDialog.getLatestDialog())
        val list = activity.findViewById<RecyclerView>(R.id.RecyclerEventos)
        list.getChildAt(0).performClick()
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById<View>(R.id.layoutFecha).visibility)
        // Clicking a row reveals its date section, which shows the day, the full month name and
        // the year.
        assertEquals("10 January 2001", list.getChildAt(0).findViewById<TextView>(R.id.textBirthdayDate).text.toString())

        list.getChildAt(0).findViewById<View>(R.id.bEditBirthday).performClick()
        val edit = ShadowDialog.getLatestDialog()
        assertEquals("Anna", edit.findViewById<EditText>(R.id.editTextName).text.toString())
        assertFalse(edit.findViewById<CheckBox>(R.id.checkBoxYear).isChecked)
        // Moving the birthday to August puts it after the July entry, and both the list and the
        // file follow the new order.
        activity.enter("Anne", 2001, Calendar.AUGUST, 1)
        assertEquals(listOf("Cleo", "Anne"), activity.names())
        assertEquals(listOf("Cleo", "Anne"), saved())

        // The first row is now the July entry, which is deleted once the confirmation dialog's
        // positive button is pressed.
        list.getChildAt(0).findViewById<View>(R.id.bDeleteBirthday).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        assertEquals(listOf("Anne"), saved())
        // Anne's alarm still reaches its receiver.
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
            context.packageManager.getComponentEnabledSetting(ComponentName(context, AlarmReceiver::class.java)))
    }

    @Test
    fun alarmFallsOnTheNextDayAt0001AndTwentyNinthOfFebruaryOnFirstOfMarchOtherwise() {
        val now = Calendar.getInstance()
        val tomorrow = (now.clone() as Calendar).apply { add(Calendar.DAY_OF_MONTH, 1) }
        // A day still ahead gets its alarm this time round, so tomorrow's alarm lands in
        // tomorrow's year even across a year end.
        val next = alarmFor(tomorrow.get(Calendar.MONTH), tomorrow.get(Calendar.DAY_OF_MONTH), true)
        assertEquals(tomorrow.get(Calendar.DAY_OF_YEAR), next.get(Calendar.DAY_OF_YEAR))
        assertEquals(tomorrow.get(Calendar.YEAR), next.get(Calendar.YEAR))

        val today = alarmFor(now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH), true)
        // Up to 00:01 (the alarm keeps the current seconds) today's alarm is still to come.
        val passed = now.get(Calendar.HOUR_OF_DAY) > 0 || now.get(Calendar.MINUTE) > 1
        // The year is therefore this year before 00:01 and next year after it.
        assertEquals(now.get(Calendar.YEAR) + if (passed) 1 else 0, today.get(Calendar.YEAR))
        // The receiver's "not upcoming" always goes a year on, even for a day still to come.
        assertEquals(tomorrow.get(Calendar.YEAR) + 1, alarmFor(tomorrow.get(Calendar.MONTH), tomorrow.get(Calendar.DAY_OF_MONTH), false).get(Calendar.YEAR))

        // 29 February must land after now, on 29 February or 1 March; a non-leap current year is
        // expected to give 1 March, even when the occurrence falls in the following year.
        val leap = alarmFor(Calendar.FEBRUARY, 29, true)
        assertTrue(leap.after(now))
        val day = leap.get(Calendar.MONTH) to leap.get(Calendar.DAY_OF_MONTH)
        assertTrue("$day", day == (Calendar.FEBRUARY to 29) || day == (Calendar.MARCH to 1))
        if (!java.time.Year.isLeap(now.get(Calendar.YEAR).toLong())) assertEquals(Calendar.MARCH to 1, day)
    }

    @Test
    fun alarmBroadcastNotifiesInTheLanguagesOrderAndBootReschedulesAll() {
        val notifications = shadowOf(context.getSystemService(NotificationManager::class.java))
        val anna = BirthdayEvent("Anna", 4, 2001, 0, 10, true)
        // The alarm intent carries the whole event, serialized under gEvento inside the extra
        // bundle.
        val alarm = Intent(context, AlarmReceiver::class.java).putExtra("extra", Bundle().apply { putSerializable("gEvento", anna) })
        // onReceive is called directly, so it runs synchronously rather than through a broadcast.
        AlarmReceiver().onReceive(context, alarm)
        // The notification's id is the event's id, and the English title puts the name before the
        // phrase.
        assertEquals("Anna's birthday is today", notifications.getNotification(4).extras.getCharSequence("android.title").toString())
        // After notifying, the receiver schedules that event's next alarm.
        assertEquals(1, alarms.scheduledAlarms.size)

        val default = Locale.getDefault()
        try {
            Locale.setDefault(Locale("es"))
            AlarmReceiver().onReceive(context, alarm)
            // With a Spanish default locale, the receiver joins the parts the other way round, so
            // the name comes after the phrase; the finally block restores the locale for later
            // tests.
            assertEquals("'s birthday is todayAnna", notifications.getNotification(4).extras.getCharSequence("android.title").toString())
        } finally {
            Locale.setDefault(default)
        }

        file.writeText(Gson().toJson(listOf(anna, BirthdayEvent("Cleo", 5, 1985, 6, 20, true))))
        AlarmReceiver().onReceive(context, Intent(Intent.ACTION_BOOT_COMPLETED))
        // Boot reschedules every event in the file, and the total stays at two, so the alarm
        // already set for the first event is replaced rather than doubled.
        assertEquals(2, alarms.scheduledAlarms.size)
    }
}
