/*
 * When an alarm fires, loads the saved events, stamps today's epoch day on those whose ids come in
 * the intent's "extra" bundle, and posts one notification naming them, then reschedules and saves
 * the full list. A missing bundle or an empty id list does nothing.
 */
package com.selronix.birthdaycards.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.selronix.birthdaycards.R
import com.selronix.birthdaycards.utils.NotificationHelper
import com.selronix.birthdaycards.viewmodel.EventViewModel
import java.time.LocalDate

class AlarmReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {

        val events: ArrayList<EventViewModel> = EventViewModel.jsonToEventList(context.applicationContext)
        val listofEvents = mutableListOf<EventViewModel>()

        val args = intent.getBundleExtra("extra")
        if (args != null) {
            val id_list = args.getIntegerArrayList("idOfEvents")

            if (id_list != null && id_list.size != 0) {
                // An id listed twice adds its event twice, so its name shows twice in the title.
                events.forEach { model ->

                    for (id in id_list) {
                        if ( id == model.id ) {

                            // Changes the object held in events, which is the list saved below.
                            model.lastTimeNotificationShown = LocalDate.now().toEpochDay()

                            listofEvents.add(model)
                        }
                    }

                }

                // The default separator is ", ", giving e.g. "Ann, Bob"; with no match the title
                // ends in a bare space.
                val strNames = listofEvents.joinToString { it.name }
                val sTitle: String = "${context.getString(R.string.title_notification_reminders)} $strNames"

                val notificationHelper = NotificationHelper(context.applicationContext)

                val strContent: String = context.getString(R.string.content_notification_reminders)
                notificationHelper.notify(sTitle, strContent, context.applicationContext)

                // Re-schedule the notifications of all events.
                EventViewModel.scheduleNotifications(context.applicationContext, events )
                // Save the events with their updated notification dates.
                EventViewModel.saveEventList(context.applicationContext, events)
            }
        }
    }
}
