/*
 * Drives the reminders screen of MainActivity under Robolectric. It navigates there, adds
 * reminders through the add dialog, then edits one and deletes another through the buttons of a
 * tapped row. Every action is followed by idle(), so dialogs and list updates have run before the
 * next check. The test checks the row order and countdown texts, the toast for an empty name, the
 * JSON in events.json and the next alarm held by the AlarmManager shadow.
 */
package com.selronix.birthdaycards

import android.Manifest
import android.app.AlarmManager
import android.os.Looper
import android.view.View
import android.widget.CheckBox
import android.widget.DatePicker
import android.widget.EditText
import android.widget.TextView
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import com.selronix.birthdaycards.ui.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.time.Duration
import java.time.LocalDate
import java.time.ZoneId

@RunWith(RobolectricTestRunner::class)
class RemindersFragmentTest {
    private val context = RuntimeEnvironment.getApplication()
    private val today = LocalDate.now()

    /**
     * Runs the queued main-looper work and moves the clock 1.1 seconds forward, so posted and
     * shortly delayed work has run before the views are read.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100))

    private fun MainActivity.list() = findViewById<RecyclerView>(R.id.recycler_view_events)

    /**
     * Only rows laid out as children of the RecyclerView are read, in screen order; a row scrolled
     * out of view would be missing.
     */
    private fun MainActivity.rows() = list().let { list ->
        (0 until list.childCount).map { list.getChildAt(it) }.map {
            it.findViewById<TextView>(R.id.text_name).text.toString() + " / " + it.findViewById<TextView>(R.id.text_countdown).text
        }
    }

    private fun fillDialog(name: String, date: LocalDate, yearUnknown: Boolean = false) {
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<EditText>(R.id.edit_text_name).setText(name)
        dialog.findViewById<CheckBox>(R.id.checkbox_year_unknown).isChecked = yearUnknown
        // The DatePicker counts months from zero, so March (monthValue 3) is passed as 2.
        dialog.findViewById<DatePicker>(R.id.date_picker).updateDate(date.year, date.monthValue - 1, date.dayOfMonth)
        dialog.findViewById<View>(R.id.button_add_reminder).performClick()
        idle()
    }

    @Test
    fun addEditAndDeleteRemindersSortedByDaysUntil() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val host = activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment
        host.navController.navigate(R.id.remindersFragment)
        idle()
        assertTrue(activity.findViewById<View>(R.id.text_view_reminder_purpose).isShown)

        activity.findViewById<View>(R.id.button_new_reminder).performClick()
        idle()
        // The first tap on the new-reminder button must request POST_NOTIFICATIONS; the grant
        // comes only after that check, before any reminder is added.
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, shadowOf(activity).lastRequestedPermission.requestedPermissions[0])
        shadowOf(context).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)

        fun add(name: String, date: LocalDate, yearUnknown: Boolean = false) {
            activity.findViewById<View>(R.id.button_new_reminder).performClick()
            idle()
            fillDialog(name, date, yearUnknown)
        }
        // Anna's next birthday is 10 days away, Ben's is tomorrow and Cleo's is today, so the
        // expected order Cleo, Ben, Anna goes by days until the birthday and not by birth year.
        add("Anna", today.plusDays(10).minusYears(30))
        add("Ben", today.plusDays(1).minusYears(5), yearUnknown = true)
        add("Cleo", today.minusYears(40))
        add("", today)
        assertEquals("Please enter a name", ShadowToast.getTextOfLatestToast())
        // The empty name is refused with a toast, and the dialog that is still open is dismissed
        // by hand.
        ShadowDialog.getLatestDialog().dismiss()
        assertEquals(listOf("Cleo / Today!", "Ben / Tomorrow", "Anna / Countdown: 10 days"), activity.rows())
        val saved = File(context.filesDir, "events.json").readText()
        // Ben, added with the year unknown as the second reminder, must be saved with id 2 and
        // year 1900 under the name key Nombre.
        assertTrue(saved.contains("\"Nombre\":\"Ben\",\"id\":2,\"year\":1900"))
        val alarm = shadowOf(context.getSystemService(AlarmManager::class.java)).nextScheduledAlarm
        // The next alarm must fire at the start of today in the system zone, the day of Cleo's
        // birthday.
        assertEquals(today.atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli(), alarm!!.triggerAtTime)

        // Edit Anna to a date in 5 days: still after Ben, now named Ann.
        activity.list().getChildAt(2).performClick()
        idle()
        // The row is tapped first, and its edit button is then looked up inside that same child
        // view.
        activity.list().getChildAt(2).findViewById<View>(R.id.button_edit_birthday).performClick()
        idle()
        fillDialog("Ann", today.plusDays(5).minusYears(30))
        assertEquals("Ann / Countdown: 5 days", activity.rows()[2])

        activity.list().getChildAt(0).performClick()
        idle()
        activity.list().getChildAt(0).findViewById<View>(R.id.button_delete_birthday).performClick()
        idle()
        // Deleting takes a second tap, on the confirming button of a dialog.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.button_delete_delete_event).performClick()
        idle()
        assertEquals(listOf("Ben / Tomorrow", "Ann / Countdown: 5 days"), activity.rows())
        assertFalse(File(context.filesDir, "events.json").readText().contains("Cleo"))
    }
}
