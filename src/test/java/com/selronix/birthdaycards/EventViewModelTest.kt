/*
 * Checks EventViewModel's date arithmetic, alarm scheduling and JSON persistence under
 * Robolectric. Every event is built relative to the real current date, so the assertions hold on
 * whichever day the suite runs. Dates go in as year, zero-based month and day, and nextOccurrence
 * and daysUntil are read back. scheduleNotifications sorts the list it is given in place and arms
 * one alarm. saveEventList and jsonToEventList share the app context's storage, so a save must
 * come before the load.
 */
package com.selronix.birthdaycards

import com.selronix.birthdaycards.viewmodel.EventViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.time.LocalDate

@RunWith(RobolectricTestRunner::class)
class EventViewModelTest {
    /**
     * Captured once when the test class is instantiated, so every expectation in a test uses the
     * same day.
     */
    private val today = LocalDate.now()

    /**
     * Month is passed zero-based, hence monthValue minus one; notified is an epoch-day stamp, and
     * 0 means it was never shown.
     */
    private fun event(date: LocalDate, id: Int = 1, notified: Long = 0L) =
        EventViewModel("E$id", id, date.year, date.monthValue - 1, date.dayOfMonth, true, notified)

    @Test
    fun nextOccurrenceAndDaysUntilAroundTodayAndYearEnd() {
        // A birthday on today's month and day counts as occurring today, so daysUntil is 0 rather
        // than a full year.
        assertEquals(0L, event(today.minusYears(20)).daysUntil)
        assertEquals(1L, event(today.plusDays(1).minusYears(20)).daysUntil)
        // Yesterday's birthday comes next year.
        val yesterday = event(today.minusDays(1).minusYears(20))
        assertEquals(today.minusDays(1).plusYears(1), yesterday.nextOccurrence)
        // Either length is allowed because the span up to that date is 364 or 365 days, depending
        // on whether a 29 February lies inside it.
        assertTrue(yesterday.daysUntil in 364L..365L)
        // 31 December is never before today within the year, 1 January only on 1 January.
        assertEquals(today.year, EventViewModel("A", 1, 2000, 11, 31, true, 0L).nextOccurrence.year)
        val newYear = EventViewModel("B", 2, 2000, 0, 1, true, 0L).nextOccurrence
        assertEquals(if (today.dayOfYear == 1) today.year else today.year + 1, newYear.year)
        // 29 February falls on the last day of February in other years.
        val leap = EventViewModel("C", 3, 2000, 1, 29, true, 0L).nextOccurrence
        assertEquals(2, leap.monthValue)
        assertEquals(leap.lengthOfMonth(), leap.dayOfMonth)
    }

    @Test
    fun alarmIsSharedByTheNearestEventsNotNotifiedToday() {
        val context = RuntimeEnvironment.getApplication()
        // Event 1 is stamped with today's epoch day, so it sorts first but is skipped for the
        // alarm; events 3 and 4 fall on the same month and day two days out, despite different
        // birth years.
        val events = arrayListOf(
            event(today, 1, notified = today.toEpochDay()),
            event(today.plusDays(4), 2),
            event(today.plusDays(2), 3),
            event(today.plusDays(2).minusYears(9), 4),
        )
        EventViewModel.scheduleNotifications(context, events)
        // The list is reordered in place by next occurrence, and 3 and 4, which tie on date, keep
        // their insertion order.
        assertEquals(listOf(1, 3, 4, 2), events.map { it.id })
        val alarm = org.robolectric.Shadows.shadowOf(context.getSystemService(android.app.AlarmManager::class.java)).nextScheduledAlarm!!
        val ids = alarm.operation.let { org.robolectric.Shadows.shadowOf(it).savedIntent }
            .getBundleExtra("extra")!!.getIntegerArrayList("idOfEvents")
        assertEquals(listOf(3, 4), ids)
    }

    @Test
    fun savedJsonRoundTripKeepsEveryField() {
        val context = RuntimeEnvironment.getApplication()
        // Year 1900 is what isYearUnknown must report as yearless after the list is reloaded.
        val events = arrayListOf(event(today.plusDays(3), 5, notified = 19000L), EventViewModel("Yearless", 6, 1900, 4, 9, true, 0L))
        EventViewModel.saveEventList(context, events)
        val loaded = EventViewModel.jsonToEventList(context)
        assertEquals(events.map { listOf(it.name, it.id, it.year, it.month, it.day, it.lastTimeNotificationShown) },
            loaded.map { listOf(it.name, it.id, it.year, it.month, it.day, it.lastTimeNotificationShown) })
        assertTrue(loaded[1].isYearUnknown)
    }
}
