/*
 * Robolectric tests that start MainActivity from a launcher intent and check what it does when it
 * opens. On opening it clears notifications, sends the reminder broadcast to NotifyingReceiver,
 * enables BootReceiver, updates the stored opening statistics and applies the theme. The tests
 * also cover the menu, the one-time move of old record files into the history folder, and the ads
 * consent flags in Utils. Settings are written to the app's SharedPreferences, under keys read
 * from string resources, before each activity is built, because the activity reads them while
 * starting. Tests that only call create() find the migration still running on its own thread and
 * must join it.
 */
package com.valviRel.calculate;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;

import com.valviRel.calculate.receiver.BootReceiver;
import com.valviRel.calculate.receiver.NotifyingReceiver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;

import common.Utils;

/** Home screen (issue 3): opening the app, the menu, the one-time migration, consent, back. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * The application context used by every helper; the stored preferences and files of each test
     * are reached through it.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * The Utils flags are static, so they survive from one test to the next in the same process.
     * Without this reset, a test that runs after another one reached onResume would start with
     * consent already marked as requested.
     */
    @Before
    public void resetConsent() {
        Utils.consentRequested = false;
        Utils.consentReady = false;
        Utils.adsEnabled = false;
    }

    @Test
    public void openingClearsNotificationsSchedulesReminderAndStoresOpenTime() {
        NotificationManager notifications = context.getSystemService(NotificationManager.class);
        // Posting a notification with id 5 gives the activity something to clear when it opens.
        notifications.notify(5, new Notification());
        // A period of 3, an earlier opening count of 3 and an average minute of 600 set up the
        // running-average check below.
        prefs().edit().putInt(key(R.string.NSPeriodKey), 3).putLong(key(R.string.regiNumE), 3)
                .putInt(key(R.string.regiTimeE), 600).commit();
        // The time and the minute of day are read before start, so the stored values can be
        // bounded from both sides.
        long before = System.currentTimeMillis();
        int minuteBefore = minuteOfDay();
        start();

        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
        Intent reminder = reminderBroadcast();
        // The broadcast carries the same extras that RemindersTest builds by hand: first run,
        // reset, the period and the opening time.
        assertTrue(reminder.getBooleanExtra("isFirst", false));
        assertTrue(reminder.getBooleanExtra("isReset", false));
        assertEquals(3, reminder.getIntExtra("newPeriod", 0));
        long lastUpdate = reminder.getLongExtra("lastUpdate", 0);
        // lastUpdate must be the moment of this opening, so it lies between the clock readings
        // taken before and after start.
        assertTrue(before <= lastUpdate && lastUpdate <= System.currentTimeMillis());
        // The receiver has already handled the broadcast, so an alarm is pending.
        assertNotNull(shadowOf(context.getSystemService(AlarmManager.class)).peekNextScheduledAlarm());
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, bootReceiverState());
        // The opening count goes from 3 to 4.
        assertEquals(4, prefs().getLong(key(R.string.regiNumE), 0));
        int average = prefs().getInt(key(R.string.regiTimeE), -1);
        // The average is updated as (old average × old count + minute now) / new count, with
        // integer division: (600 × 3 + minute) / 4 = (1800 + minute) / 4. Either minute is
        // accepted because the clock may pass a minute boundary during start.
        assertTrue(average == (1800 + minuteBefore) / 4 || average == (1800 + minuteOfDay()) / 4);
        assertNotNull(notifications.getNotificationChannel(key(R.string.channelKey)));
    }

    @Test
    public void themeFollowsAppSettingsThemeMode() {
        int dark = context.getColor(R.color.dark_back_day);
        int light = context.getColor(R.color.light_back_day);
        // With no mode stored and a day configuration, the light background shows.
        assertEquals(light, background(start()));
        // Mode 2 forces the dark background even by day.
        prefs().edit().putInt(key(R.string.pref_themeMode), 2).commit();
        assertEquals(dark, background(start()));

        // Switches the configuration to night for the activities built after this line.
        RuntimeEnvironment.setQualifiers("+night");
        prefs().edit().putInt(key(R.string.pref_themeMode), 1).commit();
        // At night, mode 1 forces the light background.
        assertEquals(light, background(start()));
        prefs().edit().putInt(key(R.string.pref_themeMode), 0).commit();
        // Mode 0 follows the night configuration, so it gives the dark background.
        assertEquals(dark, background(start()));
    }

    @Test
    public void storedPeriodOutOfRangeFallsBackToSeven() {
        // Values on both sides of the accepted periods fall back to 7.
        for (int stored : new int[]{0, 9}) {
            prefs().edit().putInt(key(R.string.NSPeriodKey), stored).commit();
            // reminderBroadcast returns the first match, so the previous loop's broadcast must be
            // cleared first.
            shadowOf(RuntimeEnvironment.getApplication()).clearBroadcastIntents();
            start();
            assertEquals(7, reminderBroadcast().getIntExtra("newPeriod", 0));
        }
    }

    @Test
    public void remindersOffSendNoBroadcastAndLeaveBootReceiverAlone() {
        prefs().edit().putBoolean(key(R.string.CAFKeyB), false).commit();
        start();
        assertNull(reminderBroadcast());
        // The boot receiver keeps its default state, so opening neither enables nor disables it.
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DEFAULT, bootReceiverState());
    }

    @Test
    public void menuOpensEachScreenAndDisablesItemsUntilResume() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, launcher()).setup();
        MainActivity home = controller.get();
        ShadowActivity shadow = shadowOf(home);
        // Item 4 handles the click (performClick returns true) yet starts no screen.
        assertTrue(home.menuItems[4].performClick());
        assertNull(shadow.getNextStartedActivity());
        Class<?>[] screens = {TestSettings.class, History.class};
        for (int i = 0; i < 2; i++) {
            home.menuItems[i].performClick();
            assertEquals(screens[i].getName(), shadow.getNextStartedActivity().getComponent().getClassName());
            // Starting a screen disables the menu items, here checked on item 3; pausing and
            // resuming enables them again.
            assertFalse(home.menuItems[3].isEnabled());
            controller.pause().resume();
            assertTrue(home.menuItems[3].isEnabled());
        }
        // Item 3 opens an ACTION_VIEW link whose host is play.google.com.
        home.menuItems[3].performClick();
        Intent otherApps = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, otherApps.getAction());
        assertEquals("play.google.com", otherApps.getData().getHost());
        // Resuming again enables the items so that item 2 can be tapped.
        controller.pause().resume();

        home.menuItems[2].performClick();
        // Item 2 starts AppSettings for a result, and item 0 stays disabled while it is open.
        Intent settings = shadow.getNextStartedActivityForResult().intent;
        assertEquals(AppSettings.class.getName(), settings.getComponent().getClassName());
        assertFalse(home.menuItems[0].isEnabled());
        // Theme mode 2 is stored before RESULT_OK is delivered. The background then turns dark in
        // the same activity, so the theme is read again when the result arrives.
        prefs().edit().putInt(key(R.string.pref_themeMode), 2).commit();
        shadow.receiveResult(settings, Activity.RESULT_OK, null);
        assertEquals(context.getColor(R.color.dark_back_day), background(home));
    }

    @Test
    public void tapDuringMigrationOnlyShowsToast() throws Exception {
        // One record file at the root of the files folder is enough to start the migration.
        writeRecords(new File(context.getFilesDir(), "abc"), 20240102, 1, 2, 300, 400);
        // Only create() runs, so the migration thread is still working when the item is tapped.
        MainActivity home = Robolectric.buildActivity(MainActivity.class, launcher()).create().get();
        home.menuItems[0].performClick();
        // During the migration, tapping item 0 shows the restart_migration toast, starts nothing
        // and leaves the item enabled.
        assertEquals(home.getString(R.string.restart_migration), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(home).getNextStartedActivity());
        assertTrue(home.menuItems[0].isEnabled());
        // Waiting for the thread keeps it from touching files after the test has ended.
        home.migrationThread.join();
    }

    @Test
    public void migrationMergesOldFilesIntoHistoryAndStoresFlag() throws Exception {
        File files = context.getFilesDir();
        File history = new File(files, key(R.string.historyFolderName));
        history.mkdir();
        // Records are five ints each: a key followed by four counts. History file abc holds two
        // records.
        writeRecords(new File(history, "abc"), 20240101, 1, 1, 10, 10, 20240102, 2, 3, 30, 40);
        // The root file abc holds one record with a new key and one that shares the second history
        // key; abcd exists only at the root.
        writeRecords(new File(files, "abc"), 20240105, 5, 0, 500, 0, 20240102, 1, 2, 300, 400);
        writeRecords(new File(files, "abcd"), 20240102, 1, 2, 300, 400);
        MainActivity home = Robolectric.buildActivity(MainActivity.class, launcher()).create().get();
        assertTrue(home.migrating);
        home.migrationThread.join();
        // Joining finishes the file work; idling the main looper then runs what the thread posted
        // back, which clears migrating.
        shadowOf(Looper.getMainLooper()).idle();

        // The shared key's counts are summed field by field, so 2,3,30,40 plus 1,2,300,400 gives
        // 3,5,330,440. The new key is added, and the records end up ordered by key.
        assertArrayEquals(new int[]{20240101, 1, 1, 10, 10, 20240102, 3, 5, 330, 440, 20240105, 5, 0, 500, 0},
                readRecords(new File(history, "abc")));
        // The merged root file is deleted, nothing is copied to the tests folder, and abcd stays
        // where it was.
        assertFalse(new File(files, "abc").exists());
        assertFalse(new File(new File(files, key(R.string.testsFolderName)), "abc").exists());
        assertTrue(new File(files, "abcd").exists());
        // The oldInitKey flag records that the migration is done.
        assertTrue(prefs().getBoolean(key(R.string.oldInitKey), false));
        assertFalse(home.migrating);
    }

    @Test
    public void noOldFilesStoresFlagAtOnce() {
        // With no old files, create stores the flag at once and starts no thread.
        MainActivity home = Robolectric.buildActivity(MainActivity.class, launcher()).create().get();
        assertTrue(prefs().getBoolean(key(R.string.oldInitKey), false));
        assertFalse(home.migrating);
        assertNull(home.migrationThread);
    }

    @Test
    public void consentOnResumeEnablesAdsOncePerProcess() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, launcher()).setup();
        // Idling runs the consent callbacks that were posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(Utils.consentRequested);
        assertTrue(Utils.consentReady);
        assertTrue(Utils.adsEnabled);

        // A second resume leaves adsEnabled false: consentRequested is still true, so consent is
        // not gathered again in this process.
        Utils.adsEnabled = false;
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(Utils.adsEnabled);
    }

    @Test
    public void backFinishesHomeScreen() {
        MainActivity home = start();
        // Back goes through the OnBackPressedDispatcher, the same way a system back does.
        home.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(home.isFinishing());
    }

    /**
     * An explicit launcher intent for MainActivity.
     */
    private Intent launcher() {
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(context, MainActivity.class.getName());
    }

    private MainActivity start() {
        // setup() runs create, start and resume.
        return Robolectric.buildActivity(MainActivity.class, launcher()).setup().get();
    }

    private String key(int id) {
        // Preference keys are string resources, so the tests use the same keys the app reads.
        return context.getString(id);
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences(key(R.string.app_preference_key), Context.MODE_PRIVATE);
    }

    private Intent reminderBroadcast() {
        // Returns the first broadcast aimed at NotifyingReceiver, or null if none was sent;
        // broadcasts with no component or another component are skipped.
        for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if (sent.getComponent() != null && sent.getComponent().getClassName().equals(NotifyingReceiver.class.getName())) {
                return sent;
            }
        }
        return null;
    }

    private int bootReceiverState() {
        // Reads DEFAULT until something changes the receiver's state.
        return context.getPackageManager().getComponentEnabledSetting(new ComponentName(context, BootReceiver.class));
    }

    private static int background(MainActivity home) {
        // Throws ClassCastException if the background is not a ColorDrawable.
        return ((ColorDrawable) home.rootLayout.getBackground()).getColor();
    }

    private static int minuteOfDay() {
        Calendar now = Calendar.getInstance();
        // Minutes since midnight in the default time zone, the same unit as the stored average.
        return now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
    }

    private static void writeRecords(File file, int... values) throws IOException {
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(file))) {
            for (int value : values) {
                // DataOutputStream writes each int as four big-endian bytes, the layout that
                // readRecords and the migration read.
                out.writeInt(value);
            }
        }
    }

    private static int[] readRecords(File file) throws IOException {
        // Four bytes per int; a trailing partial int would be dropped.
        int[] values = new int[(int) file.length() / 4];
        try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
            for (int i = 0; i < values.length; i++) {
                values[i] = in.readInt();
            }
        }
        return values;
    }
}
