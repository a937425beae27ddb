/*
 * Holds one birthday event with a 0-based month and a year that may be marked unknown, and works
 * out its next occurrence and the days left from today. The companion loads the event list from a
 * JSON file in app storage, saves it back, and keeps one wake-up alarm set for the nearest
 * upcoming birthday date. The add and edit methods change the shared list, reschedule the alarm
 * (which also sorts the list by days until), persist the file, and return the event's new index.
 * Events also pass between components as Parcelables, with the field order fixed by writeToParcel
 * and the CREATOR.
 */
package com.selronix.birthdaycards.viewmodel

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import com.selronix.birthdaycards.R
import com.selronix.birthdaycards.receiver.AlarmReceiver
import com.selronix.birthdaycards.utils.PreferenceUtils
import com.google.gson.Gson
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.google.gson.reflect.TypeToken
import com.selronix.birthdaycards.utils.Helpers
import java.io.BufferedReader
import java.io.File
import java.io.IOException
import java.io.InputStreamReader
import java.time.LocalDate
import java.time.MonthDay
import java.time.ZoneId
import java.time.ZonedDateTime

/**
 * Model class for Event
 */
class EventViewModel(
    name: String,
    id: Int,
    year: Int,
    month: Int,
    day: Int,
    isNotification: Boolean,
    lastTimeNotificationShown: Long
) : Parcelable {

    /**
     * Gson maps these fields to the JSON keys named in SerializedName, so renaming a key stops
     * files that were already saved from being read back into that field.
     */
    @Expose
    @SerializedName("Nombre")
    var name: String = name
        private set

    @Expose
    @SerializedName("id")
    val id: Int = id

    @Expose
    @SerializedName("year")
    var year: Int = year
        private set

    @Expose
    @SerializedName("month")
    var month: Int = month
        private set

    @Expose
    @SerializedName("day")
    var day: Int = day
        private set

    @Expose
    @SerializedName("notification")
    private var isNotification: Boolean = isNotification

    /**
     * Holds an epoch day number, not milliseconds, because isNotifiedToday compares it with
     * LocalDate.now().toEpochDay().
     */
    @Expose
    @SerializedName("lasttimenotification")
    var lastTimeNotificationShown: Long = lastTimeNotificationShown

    /**
     * This is zero when the birthday is today and up to about a year when it has just passed. For
     * example, on 10 March an event with month 2 and day 9 falls next year, giving 364 days when
     * no 29 February lies between.
     */
    val daysUntil: Long
        get() = nextOccurrence.toEpochDay() - LocalDate.now().toEpochDay()

    // The year 1900 is reserved as a special value to indicate that the birthday does not include a year.
    val isYearUnknown: Boolean
        get() = year == EVENT_YEAR_UNKNOWN

    val displayMonth: Int
        get() = month + 1

    /**
     * A month-day earlier than today moves to next year, while today's own month-day stays in this
     * year, so a birthday counts as today until midnight.
     */
    val nextOccurrence: LocalDate
        get() {
            val bdayMonthDay = MonthDay.of(month + 1, day)
            return Helpers.localDateOf(
                if (bdayMonthDay.isBefore(MonthDay.now()))
                    LocalDate.now().year + 1
                else
                    LocalDate.now().year,
                month + 1,
                day
            )
        }

    /** The year the date picker shows: this year when the year is unknown. */
    val pickerYear: Int
        get() = if (isYearUnknown) LocalDate.now().year else year

    /** Adds this event, keeps the list sorted by days until, saves it and schedules the alarm. */
    fun addAndGetPosition(events: ArrayList<EventViewModel>, context: Context): Int {
        // The event is appended at the end. The sort by days until happens inside
        // scheduleNotifications, so the index is taken only after that sort.
        events.add(this)
        scheduleNotifications(context, events)
        saveEventList(context, events)
        return events.indexOf(this)
    }

    val isNotifiedToday: Boolean
        get() = lastTimeNotificationShown == LocalDate.now().toEpochDay()

    fun editAndGetPosition(
        events: ArrayList<EventViewModel>,
        context: Context,
        name: String,
        year: Int,
        month: Int,
        day: Int
    ): Int {
        this.name = name
        // The reminder alarm only has to be rescheduled when the date changes
        if (this.year != year || this.month != month || this.day != day) {
            this.year = year
            this.month = month
            this.day = day
            scheduleNotifications(context, events)
        }
        // When the date changed, scheduleNotifications has already sorted the list; this sort also
        // covers a name-only edit. indexOf falls back to identity because equals is not
        // overridden, so it finds this exact object.
        if (events.size > 1) {
            events.sortBy { it.daysUntil }
        }
        saveEventList(context, events)
        return events.indexOf(this)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * The write order must match the argument order read in CREATOR. The Boolean is written as the
     * int 1 or 0.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(name)
        dest.writeInt(id)
        dest.writeInt(year)
        dest.writeInt(month)
        dest.writeInt(day)
        dest.writeInt(if (isNotification) 1 else 0)
        dest.writeLong(lastTimeNotificationShown)
    }

    companion object {
        private const val EVENT_YEAR_UNKNOWN = 1900

        fun jsonToEventList(context: Context): ArrayList<EventViewModel> {
            var events: ArrayList<EventViewModel>
            try {
                val fileUri = Uri.fromFile(File(context.filesDir.absolutePath, context.getString(R.string.eventListFilename)))

                var bufferedReader: BufferedReader? = null
                try {
                    val inputStream = context.contentResolver.openInputStream(fileUri)
                    bufferedReader = BufferedReader(InputStreamReader(inputStream))
                } catch (e: IOException) {
                    e.printStackTrace()
                }
                // TypeToken keeps the generic element type so that Gson builds EventViewModel
                // objects rather than maps.
                val type = object : TypeToken<ArrayList<EventViewModel?>?>() {}.type
                val gson = Gson()
                // use closes the reader after parsing. Any exception from parsing or from the size
                // check below reaches the outer catch and yields an empty list.
                events = bufferedReader.use { gson.fromJson(it, type) }

                if (events.size > 1) {
                    events.sortBy { it.daysUntil }
                }

            } catch (e: Exception) {
                events = ArrayList()
            }
            return events
        }

        fun saveEventList(context: Context, eventViewModels: ArrayList<EventViewModel>) {
            PreferenceUtils.saveListToFile(context.filesDir, context.getString(R.string.eventListFilename), eventViewModels)
        }

        fun scheduleNotifications(context: Context, events: ArrayList<EventViewModel>) {

            // This intent has no extras, yet it matches the scheduled one for cancellation because
            // PendingIntent matching ignores extras and both use request code 0.
            val intent = Intent(context, AlarmReceiver::class.java)
            val alarmIntent: PendingIntent
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                alarmIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT)
            } else {
                alarmIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT)
            }

            val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
            // Cancelling first means at most one birthday alarm exists. If no event qualifies
            // below, the method ends with no alarm set, which is also the result for an empty
            // list.
            alarmManager.cancel(alarmIntent)
            alarmIntent.cancel()

            if (events.size > 1) {
                events.sortBy { it.daysUntil }
            }

            var todayBday: LocalDate? = null
            // The list is sorted by days until, so the first event not yet notified today gives
            // the nearest date still to announce. For example, a birthday today that has already
            // been shown is skipped and the next date is taken.
            for (event in events) {
                if (!event.isNotifiedToday) {
                    todayBday = event.nextOccurrence
                    break
                }
            }

            var todayBdayList: ArrayList<EventViewModel>? = null

            if (todayBday != null) {
                val todayBdayFinal: LocalDate = todayBday
                val displayFilteredList = ArrayList<EventViewModel>()

                // Events are matched by date only, so events on that date that were already
                // notified today are still included in the id list.
                for (event in events) {
                    if (event.nextOccurrence.isEqual(todayBdayFinal)) {
                        displayFilteredList.add(event)
                    }
                }

                todayBdayList = ArrayList(displayFilteredList)
            }

            if (todayBdayList != null) {

                val idOfEvents = ArrayList<Int>()
                for (event in todayBdayList) {
                    idOfEvents.add(event.id)
                }

                val zoneId = ZoneId.systemDefault()
                // The alarm fires at local midnight of the target date in the device's zone. When
                // the target is today, that time has already passed and AlarmManager delivers the
                // alarm right away.
                val zonedDateTime = ZonedDateTime.of(todayBdayList[0].nextOccurrence.atStartOfDay(), zoneId)
                val instant = zonedDateTime.toInstant()
                val millis = instant.toEpochMilli()

                // The receiver gets the matching ids as an integer list under "idOfEvents",
                // wrapped in the "extra" bundle.
                val b = Bundle()
                b.putIntegerArrayList("idOfEvents", idOfEvents)

                val intentToShow = Intent(context, AlarmReceiver::class.java)
                intentToShow.putExtra("extra", b)

                val alarmIntentToShow: PendingIntent
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    alarmIntentToShow = PendingIntent.getBroadcast(context, 0, intentToShow, PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT)
                } else {
                    alarmIntentToShow = PendingIntent.getBroadcast(context, 0, intentToShow, PendingIntent.FLAG_UPDATE_CURRENT)

                }
                alarmManager.set(AlarmManager.RTC_WAKEUP, millis, alarmIntentToShow)
            }
        }

        @JvmField
        val CREATOR: Parcelable.Creator<EventViewModel> = object : Parcelable.Creator<EventViewModel> {
            // Reads values in the same order writeToParcel wrote them. The name must be non-null.
            override fun createFromParcel(parcel: Parcel): EventViewModel {
                return EventViewModel(
                    parcel.readString()!!,
                    parcel.readInt(),
                    parcel.readInt(),
                    parcel.readInt(),
                    parcel.readInt(),
                    parcel.readInt() != 0,
                    parcel.readLong()
                )
            }

            override fun newArray(size: Int): Array<EventViewModel?> {
                return arrayOfNulls(size)
            }
        }
    }
}
