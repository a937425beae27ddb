/*
 * Handles alarm broadcasts for birthday reminders. A boot-completed broadcast makes
 * RemindersActivity reschedule every reminder and then stops. Any other broadcast reads the
 * BirthdayEvent stored under "gEvento" in the "extra" bundle, shows a notification for it that
 * opens FrameSelectActivity, and schedules that event's alarm again.
 */
package com.selronix.birthdaycards.notifications;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.selronix.birthdaycards.ui.FrameSelectActivity;
import com.selronix.birthdaycards.ui.RemindersActivity;

public class AlarmReceiver extends BroadcastReceiver {
    BirthdayEvent reminder;

    @Override
    public void onReceive(Context context, Intent intent) {

        Bundle bundle = intent.getBundleExtra("extra");
        if (bundle != null) {
            reminder = (BirthdayEvent) bundle.getSerializable("gEvento");
        }

        if (intent.getAction() != null && context != null) {
            if (intent.getAction().equalsIgnoreCase("android.intent.action.BOOT_COMPLETED")) {
                // Set the alarm here.
                RemindersActivity.rescheduleAll(context);
                return;
            }
        }
        RemindersActivity.showNotification(context, FrameSelectActivity.class, reminder.getName(), reminder.getId());
        RemindersActivity.scheduleAlarm(context, reminder, false);
    }
}
