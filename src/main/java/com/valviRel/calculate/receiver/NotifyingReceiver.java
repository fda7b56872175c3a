/*
 * Keeps a chain of reminder alarms going. A broadcast flagged isFirst only schedules the next
 * alarm from its lastUpdate extra. The alarm's own broadcast posts the notification when reminders
 * are on, then schedules the following alarm from the current time, and ends the chain when
 * reminders are off. Each scheduled alarm carries only newPeriod, so later alarms take the
 * non-first path.
 */
package com.valviRel.calculate.receiver;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.valviRel.calculate.MainActivity;
import com.valviRel.calculate.R;

import java.util.Calendar;

/**
 * Practice reminders. The app's broadcast (isFirst) schedules the next reminder newPeriod days
 * after lastUpdate at the user's usual opening minute; the alarm's own broadcast posts the reminder
 * while reminders are on and schedules the next one newPeriod days later.
 */
public class NotifyingReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        SharedPreferences prefs = context.getSharedPreferences(context.getString(R.string.app_preference_key), Context.MODE_PRIVATE);
        // A missing extra means a week between reminders.
        int period = intent.getIntExtra("newPeriod", 7);
        long lastUpdate = System.currentTimeMillis();
        if (intent.getBooleanExtra("isFirst", false)) {
            lastUpdate = intent.getLongExtra("lastUpdate", lastUpdate);
        } else if (prefs.getBoolean(context.getString(R.string.CAFKeyB), true)) {
            // Tapping the notification opens the home screen; newer Android versions require
            // FLAG_IMMUTABLE or FLAG_MUTABLE on PendingIntents.
            PendingIntent open = PendingIntent.getActivity(context, 0, new Intent(context, MainActivity.class), PendingIntent.FLAG_IMMUTABLE);
            Notification notification = new NotificationCompat.Builder(context, context.getString(R.string.channelKey))
                    .setSmallIcon(android.R.drawable.ic_popup_reminder)
                    .setContentTitle(context.getString(R.string.notify_title))
                    .setContentText(context.getString(R.string.notify_text))
                    .setContentIntent(open)
                    .setAutoCancel(true)
                    .build();
            // The fixed id 1 makes each reminder replace the previous one instead of stacking.
            context.getSystemService(NotificationManager.class).notify(1, notification);
        } else {
            // No alarm is set, so turning reminders off ends the chain until the app schedules
            // again.
            return;
        }
        AlarmManager alarmManager = context.getSystemService(AlarmManager.class);
        // In the posting path lastUpdate is now, so the next reminder falls period days after this
        // one.
        long triggerAt = reminderTime(lastUpdate, period, prefs.getInt(context.getString(R.string.regiTimeE), 0));
        Intent next = new Intent(context, NotifyingReceiver.class).putExtra("newPeriod", period);
        // The same request code replaces any alarm scheduled before.
        PendingIntent alarm = PendingIntent.getBroadcast(context, 0, next, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // From Android 12, exact alarms need the user's permission; without it an inexact alarm is
        // set, which may fire later than triggerAt.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S || alarmManager.canScheduleExactAlarms()) {
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, triggerAt, alarm);
        } else {
            alarmManager.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, triggerAt, alarm);
        }
    }

    /** period days after lastUpdate, at minuteOfDay. */
    public static long reminderTime(long lastUpdate, int period, int minuteOfDay) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(lastUpdate);
        // add carries over month and year ends: day 28 of a 30-day month plus 7 gives day 5 of the
        // next month.
        cal.add(Calendar.DAY_OF_MONTH, period);
        // minuteOfDay 570 gives 9:30:00.000 on that day, and the default 0 gives midnight.
        cal.set(Calendar.HOUR_OF_DAY, minuteOfDay / 60);
        cal.set(Calendar.MINUTE, minuteOfDay % 60);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTimeInMillis();
    }
}
