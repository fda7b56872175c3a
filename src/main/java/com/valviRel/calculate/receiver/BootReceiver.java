/*
 * Listens for the boot broadcast and asks NotifyingReceiver to rebuild the reminder alarm, since
 * alarms do not survive a reboot. It reads the reminder period and last-open time from the app's
 * preferences and passes them as extras with isFirst set, so NotifyingReceiver only schedules and
 * posts nothing.
 */
package com.valviRel.calculate.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.valviRel.calculate.R;

/**
 * After a reboot, schedules the reminder again the way opening the app does, from the stored
 * period and the last opening. The app enables it only while reminders are on.
 */
public class BootReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Other actions delivered to this receiver are ignored.
        if (!Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
            return;
        }
        SharedPreferences prefs = context.getSharedPreferences(context.getString(R.string.app_preference_key), Context.MODE_PRIVATE);
        int period = prefs.getInt(context.getString(R.string.NSPeriodKey), 7);
        // Out-of-range stored periods fall back to a week: 0 or 10 become 7, and 3 stays 3.
        period = (1 <= period && period <= 7) ? period : 7;
        Intent reminder = new Intent(context, NotifyingReceiver.class);
        reminder.putExtra("isFirst", true);
        reminder.putExtra("newPeriod", period);
        // With no recorded opening, the current time is the base, so the reminder falls period
        // days from now.
        reminder.putExtra("lastUpdate", prefs.getLong(context.getString(R.string.lastOpenKey), System.currentTimeMillis()));
        reminder.putExtra("isReset", true);
        context.sendBroadcast(reminder);
    }
}
