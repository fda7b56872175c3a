/*
 * Sends NotifyingReceiver and BootReceiver the broadcasts that the home screen and the system
 * send, then checks the AlarmManager alarm and the posted notification that result. The alarm time
 * is period days after the lastUpdate extra, at the average minute of day stored under regiTimeE.
 * Each send idles the main looper so the receiver has run before the assertions. All times are
 * built with at() in the default time zone.
 */
package com.valviRel.calculate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.valviRel.calculate.receiver.BootReceiver;
import com.valviRel.calculate.receiver.NotifyingReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Calendar;
import java.util.List;

/** Practice reminders (issue 8): NotifyingReceiver and BootReceiver. */
@RunWith(RobolectricTestRunner.class)
public class RemindersTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * The shadow of this test's AlarmManager, read after the receivers have scheduled.
     */
    private final ShadowAlarmManager alarms = shadowOf(context.getSystemService(AlarmManager.class));

    @Test
    public void alarmIsSetPeriodDaysAfterLastOpeningAtAverageMinute() {
        // 615 minutes after midnight is 10:15.
        prefs().edit().putInt(key(R.string.regiTimeE), 615).commit();
        send(appBroadcast(5, at(2024, Calendar.JUNE, 10, 21, 40)));
        // A second broadcast with period 3 replaces the alarm from the first one with period 5, so
        // only one alarm remains.
        send(appBroadcast(3, at(2024, Calendar.JUNE, 10, 21, 40)));

        List<ShadowAlarmManager.ScheduledAlarm> scheduled = alarms.getScheduledAlarms();
        assertEquals(1, scheduled.size());
        assertEquals(AlarmManager.RTC_WAKEUP, scheduled.get(0).getType());
        // The alarm falls three days after the evening opening, at 10:15: the opening's time of
        // day is dropped and the average minute is used.
        assertEquals(at(2024, Calendar.JUNE, 13, 10, 15), scheduled.get(0).getTriggerAtMs());
    }

    @Test
    public void firedAlarmPostsReminderThatOpensHomeAndSchedulesNext() {
        // 600 minutes after midnight is 10:00.
        prefs().edit().putInt(key(R.string.regiTimeE), 600).commit();
        send(appBroadcast(2, at(2024, Calendar.JANUARY, 1, 9, 0)));
        // Firing the alarm runs its pending intent, which reaches NotifyingReceiver again.
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        shadowOf(Looper.getMainLooper()).idle();

        List<Notification> posted = shadowOf(context.getSystemService(NotificationManager.class)).getAllNotifications();
        assertEquals(1, posted.size());
        assertEquals(key(R.string.channelKey), posted.get(0).getChannelId());
        // Tapping the notification opens MainActivity.
        Intent opens = shadowOf(posted.get(0).contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), opens.getComponent().getClassName());

        // The next alarm is counted from now, not from the old lastUpdate: two days ahead at
        // 10:00.
        Calendar next = Calendar.getInstance();
        next.add(Calendar.DAY_OF_MONTH, 2);
        assertEquals(1, alarms.getScheduledAlarms().size());
        assertEquals(at(next.get(Calendar.YEAR), next.get(Calendar.MONTH), next.get(Calendar.DAY_OF_MONTH), 10, 0),
                alarms.peekNextScheduledAlarm().getTriggerAtMs());
    }

    @Test
    public void remindersOffPostNothing() {
        send(appBroadcast(2, System.currentTimeMillis()));
        // The alarm was scheduled while reminders were on. Turning CAFKeyB off before it fires
        // posts nothing, so the setting is checked at firing time.
        prefs().edit().putBoolean(key(R.string.CAFKeyB), false).commit();
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(context.getSystemService(NotificationManager.class)).getAllNotifications().isEmpty());
    }

    @Test
    public void bootSendsTheHomeScreenBroadcastFromStoredPeriod() {
        long lastOpen = at(2024, Calendar.MAY, 2, 8, 30);
        // Period 4, last opening at 08:30, and an average of 480 minutes, which is 08:00.
        prefs().edit().putInt(key(R.string.NSPeriodKey), 4).putLong(key(R.string.lastOpenKey), lastOpen)
                .putInt(key(R.string.regiTimeE), 480).commit();
        // Enabled the way MainActivity enables it on opening.
        context.getPackageManager().setComponentEnabledSetting(new ComponentName(context, BootReceiver.class),
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
        send(new Intent(Intent.ACTION_BOOT_COMPLETED));

        Intent reminder = null;
        // Keeps the last match rather than the first; only one is expected.
        for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if (sent.getComponent() != null && sent.getComponent().getClassName().equals(NotifyingReceiver.class.getName())) {
                reminder = sent;
            }
        }
        assertTrue(reminder.getBooleanExtra("isFirst", false));
        assertTrue(reminder.getBooleanExtra("isReset", false));
        assertEquals(4, reminder.getIntExtra("newPeriod", 0));
        // lastUpdate is the stored last-open time, not the time of the boot.
        assertEquals(lastOpen, reminder.getLongExtra("lastUpdate", 0));
        // Four days after the stored opening, at 08:00.
        assertEquals(at(2024, Calendar.MAY, 6, 8, 0), alarms.peekNextScheduledAlarm().getTriggerAtMs());
    }

    private Intent appBroadcast(int period, long lastUpdate) {
        // The same extras that MainActivity's opening broadcast carries.
        return new Intent(context, NotifyingReceiver.class).putExtra("isFirst", true).putExtra("newPeriod", period)
                .putExtra("lastUpdate", lastUpdate).putExtra("isReset", true);
    }

    private void send(Intent intent) {
        // sendBroadcast only queues the broadcast; idling the looper delivers it.
        context.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String key(int id) {
        return context.getString(id);
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences(key(R.string.app_preference_key), Context.MODE_PRIVATE);
    }

    private static long at(int year, int month, int day, int hour, int minute) {
        Calendar cal = Calendar.getInstance();
        // clear() zeros the seconds and milliseconds, so scheduled times compare exactly; month is
        // Calendar's zero-based constant.
        cal.clear();
        cal.set(year, month, day, hour, minute);
        return cal.getTimeInMillis();
    }
}
