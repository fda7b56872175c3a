/*
 * Robolectric tests for the AppSettings screen. Each test seeds the shared preferences, then opens
 * the screen with a reminder channel of chosen importance, since the screen reads both while
 * starting. Tests drive the stepper rows by touch position, the radio buttons, the reminder
 * switch, the leave and permission dialogs and the save and cancel buttons. They then check shown
 * texts, the isSaved flag, stored preferences, the broadcast sent to NotifyingReceiver and whether
 * BootReceiver is enabled.
 */
package com.valviRel.calculate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.valviRel.calculate.receiver.BootReceiver;
import com.valviRel.calculate.receiver.NotifyingReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import base.ChannelFactory;

/** The app settings screen (issue 7). */
@RunWith(RobolectricTestRunner.class)
public class AppSettingsTest {

    /**
     * Robolectric's application; every key, string and colour below is resolved through it.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * The preferences file the screen reads and writes, so seeds and saved results are checked
     * directly.
     */
    private final SharedPreferences prefs = app.getSharedPreferences(key(R.string.pref_file_key), Context.MODE_PRIVATE);
    private ActivityController<AppSettings> controller;

    /** Creates the reminder channel as MainActivity does, opens the screen and runs the posted stepper set-up. */
    private AppSettings open(int importance) {
        NotificationChannel channel = ChannelFactory.create(key(R.string.channelKey), key(R.string.channelName));
        // The importance decides whether reminders count as allowed: IMPORTANCE_NONE makes the
        // screen show them off.
        channel.setImportance(importance);
        app.getSystemService(NotificationManager.class).createNotificationChannel(channel);
        controller = Robolectric.buildActivity(AppSettings.class, new Intent(app, AppSettings.class)).setup();
        // Runs the work posted during setup, so halfRowHeight holds the measured row height before
        // any press.
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    private AppSettings open() {
        return open(NotificationManager.IMPORTANCE_DEFAULT);
    }

    /** Presses a stepper row above (up) or below the half-height threshold. */
    private static void press(AppSettings screen, View row, boolean up) {
        // Example: with halfRowHeight 40 an up press lands at y 30 and a down press at y 50, one
        // step each.
        float y = screen.halfRowHeight + (up ? -10 : 10);
        // A lone ACTION_DOWN makes one step here, so no ACTION_UP is sent.
        MotionEvent event = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, y, 0);
        row.dispatchTouchEvent(event);
        event.recycle();
    }

    private static void click(Activity screen, int id) {
        screen.findViewById(id).performClick();
    }

    /** Clicks the dialog button that shows the label. */
    private static void clickLabelled(AlertDialog dialog, int label) {
        String text = dialog.getContext().getString(label);
        // Checks the three standard button slots in order and clicks the first whose text equals
        // the label.
        for (int which : new int[]{DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_NEUTRAL}) {
            Button button = dialog.getButton(which);
            if (button != null && text.contentEquals(button.getText())) {
                button.performClick();
                // Lets posted work such as dismissing or finishing run before the caller asserts.
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no button labelled " + text);
    }

    private static String text(TextView view) {
        return view.getText().toString();
    }

    private static boolean checked(Activity screen, int id) {
        return ((RadioButton) screen.findViewById(id)).isChecked();
    }

    private String key(int id) {
        return app.getString(id);
    }

    private int color(int id) {
        return app.getColor(id);
    }

    private static int background(Activity screen) {
        // The theme checks read the colour of this view's ColorDrawable background.
        return ((ColorDrawable) screen.findViewById(R.id.statusBarColor).getBackground()).getColor();
    }

    @Test
    public void showsStoredSettingsInTheStoredTheme() {
        prefs.edit().putFloat(key(R.string.pref_transTime), 1.5f)
                .putInt(key(R.string.pref_period), 1)
                .putInt(key(R.string.pref_transMode), 1)
                .putInt(key(R.string.pref_themeMode), 2).apply();
        AppSettings screen = open();
        // The stored 1.5 is shown as 1.4, a value on the stepper's 0.2 grid.
        assertEquals("1.4", text(screen.transTimeText));
        assertEquals("1", text(screen.periodDaysText));
        // One day shows the singular label with two trailing spaces; two or more show days, as
        // steppersStopAtTheirBounds checks.
        assertEquals("day  ", text(screen.unitText));
        assertTrue(screen.reminderSwitch.isChecked());
        assertEquals(View.VISIBLE, screen.reminderRow.getVisibility());
        assertTrue(checked(screen, R.id.v_slide_horizontal));
        // Theme index 2 checks the v_theme_system radio, and with it the background takes the dark
        // colour.
        assertTrue(checked(screen, R.id.v_theme_system));
        assertEquals(color(R.color.backgroundColor_dark), background(screen));
        assertEquals(color(0x7f05003f), screen.transTimeText.getCurrentTextColor());
    }

    @Test
    public void outOfRangeValuesFallBackAndABlockedChannelShowsRemindersOff() {
        // Every value is outside what the screen takes: 5.0 is above the 2.0 maximum, period 0 is
        // below 1, and both modes are past the radio choices.
        prefs.edit().putFloat(key(R.string.pref_transTime), 5.0f)
                .putInt(key(R.string.pref_period), 0)
                .putInt(key(R.string.pref_transMode), 2)
                .putInt(key(R.string.pref_themeMode), 3).apply();
        // No notifyOpt is stored here, so the switch shows off only because the channel is
        // blocked.
        AppSettings screen = open(NotificationManager.IMPORTANCE_NONE);
        // Rejected values fall back to 1.0 and 7, the same values a fresh screen starts from.
        assertEquals("1.0", text(screen.transTimeText));
        assertEquals("7", text(screen.periodDaysText));
        assertEquals(app.getString(R.string.settings_days), text(screen.unitText));
        assertTrue(checked(screen, R.id.v_fade_in));
        assertTrue(checked(screen, R.id.v_theme_light));
        assertEquals(color(R.color.backgroundColor_light), background(screen));
        assertFalse(screen.reminderSwitch.isChecked());
        assertEquals(View.GONE, screen.reminderRow.getVisibility());
    }

    @Test
    public void steppersAndRadiosChangeTheUnsavedValues() {
        AppSettings screen = open();
        assertTrue(screen.halfRowHeight > 0);
        // The threshold is half the toggle row's height, so a press above the middle steps up.
        assertEquals(screen.toggleRow.getHeight() / 2f, screen.halfRowHeight, 0f);
        // 1.0 plus one 0.2 step gives 1.2, and any change clears isSaved.
        press(screen, screen.toggleRow, true);
        assertEquals("1.2", text(screen.transTimeText));
        assertFalse(screen.isSaved);
        press(screen, screen.toggleRow, false);
        assertEquals("1.0", text(screen.transTimeText));
        press(screen, screen.extraRow, false);
        assertEquals("6", text(screen.periodDaysText));

        // Saving first sets isSaved again, so the next assertFalse shows that a radio click alone
        // marks the screen unsaved.
        click(screen, R.id.save_button);
        click(screen, R.id.v_slide_horizontal);
        assertEquals(1, screen.transModeIndex);
        assertFalse(screen.isSaved);

        click(screen, R.id.save_button);
        click(screen, R.id.v_theme_system);
        assertEquals(2, screen.themeModeIndex);
        assertFalse(screen.isSaved);
        // The chosen theme is applied at once, before any save.
        assertEquals(color(R.color.backgroundColor_dark), background(screen));
    }

    @Test
    public void steppersStopAtTheirBounds() {
        prefs.edit().putFloat(key(R.string.pref_transTime), 2.0f).apply();
        AppSettings screen = open();
        // Both values start at their maximums, 2.0 and the default 7, so up presses change nothing
        // and the screen stays saved.
        press(screen, screen.toggleRow, true);
        press(screen, screen.extraRow, true);
        assertEquals("2.0", text(screen.transTimeText));
        assertEquals("7", text(screen.periodDaysText));
        assertTrue(screen.isSaved);

        // Ten down presses are more than enough: 2.0 reaches 0.2 after nine steps and 7 reaches 1
        // after six, and further presses are ignored.
        for (int i = 0; i < 10; i++) {
            press(screen, screen.toggleRow, false);
            press(screen, screen.extraRow, false);
        }
        assertEquals("0.2", text(screen.transTimeText));
        // The field must be exactly 0.2f, so repeated steps may not leave a float just above or
        // below it.
        assertEquals(0.2f, screen.transTime, 0f);
        assertEquals("1", text(screen.periodDaysText));
        assertEquals("day  ", text(screen.unitText));
        press(screen, screen.extraRow, true);
        assertEquals("2", text(screen.periodDaysText));
        assertEquals("days", text(screen.unitText));
    }

    @Test
    public void reminderSwitchShowsAndHidesThePeriodRow() {
        prefs.edit().putBoolean(key(R.string.pref_notifyOpt), false).apply();
        AppSettings screen = open();
        assertFalse(screen.reminderSwitch.isChecked());
        assertEquals(View.GONE, screen.reminderRow.getVisibility());
        // With notifications allowed the switch turns on directly, showing the period row and
        // marking the screen unsaved.
        screen.reminderSwitch.performClick();
        assertEquals(View.VISIBLE, screen.reminderRow.getVisibility());
        assertTrue(screen.notifyEnabled);
        assertFalse(screen.isSaved);
        screen.reminderSwitch.performClick();
        assertEquals(View.GONE, screen.reminderRow.getVisibility());
        assertFalse(screen.notifyEnabled);
    }

    @Test
    public void blockedNotificationsAskToOpenTheSystemSettingsOrLeaveRemindersOff() {
        prefs.edit().putBoolean(key(R.string.pref_notifyOpt), false).apply();
        // With the app's notifications off, turning the switch on asks for permission instead of
        // turning on.
        shadowOf(app.getSystemService(NotificationManager.class)).setNotificationsEnabled(false);
        AppSettings screen = open();
        assertFalse(screen.reminderSwitch.isChecked());
        screen.reminderSwitch.performClick();
        assertEquals(app.getString(R.string.notify_permission), text(screen.dialog.findViewById(android.R.id.message)));
        // Opening settings closes the dialog and starts the app details screen for this package.
        clickLabelled(screen.dialog, R.string.dialog_open_settings);
        assertFalse(screen.dialog.isShowing());
        Intent started = shadowOf(screen).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, started.getAction());
        assertEquals("package:" + app.getPackageName(), started.getData().toString());
        shadowOf(app.getSystemService(NotificationManager.class)).setNotificationsEnabled(true);
        // Once notifications are allowed again, a pause and resume alone turns the switch on and
        // shows the period row.
        controller.pause().resume();
        assertTrue(screen.reminderSwitch.isChecked());
        assertEquals(View.VISIBLE, screen.reminderRow.getVisibility());

        shadowOf(app.getSystemService(NotificationManager.class)).setNotificationsEnabled(false);
        // Off then on again with notifications blocked brings the dialog back.
        screen.reminderSwitch.performClick();
        screen.reminderSwitch.performClick();
        assertTrue(screen.dialog.isShowing());
        clickLabelled(screen.dialog, R.string.cancel_label);
        assertFalse(screen.dialog.isShowing());
        assertFalse(screen.reminderSwitch.isChecked());
        assertEquals(View.GONE, screen.reminderRow.getVisibility());
    }

    @Test
    public void saveStoresEveryValueAndReschedulesOnlyOnAChange() {
        AppSettings screen = open();
        // Fetched once; the size checks after later saves read this same list.
        List<Intent> broadcasts = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // Saving unchanged values still shows the toast and stores pref_lastUpdate but sends no
        // broadcast.
        click(screen, R.id.save_button);
        assertEquals(app.getString(R.string.set_toast), ShadowToast.getTextOfLatestToast());
        assertTrue(prefs.contains(key(R.string.pref_lastUpdate)));
        assertTrue(broadcasts.isEmpty());

        press(screen, screen.toggleRow, true);
        press(screen, screen.extraRow, false);
        click(screen, R.id.save_button);
        long lastUpdate = prefs.getLong(key(R.string.pref_lastUpdate), 0);
        assertEquals(1.2f, prefs.getFloat(key(R.string.pref_transTime), 0), 0f);
        assertEquals(6, prefs.getInt(key(R.string.pref_period), 0));
        assertTrue(prefs.getBoolean(key(R.string.pref_notifyOpt), false));
        assertEquals(0, prefs.getInt(key(R.string.pref_transMode), -1));
        assertEquals(0, prefs.getInt(key(R.string.pref_themeMode), -1));
        // The changed period sends exactly one broadcast to NotifyingReceiver with the new period,
        // the stored lastUpdate, and isFirst and isReset both true.
        assertEquals(1, broadcasts.size());
        Intent broadcast = broadcasts.get(0);
        assertEquals(NotifyingReceiver.class.getName(), broadcast.getComponent().getClassName());
        assertEquals(6, broadcast.getIntExtra("newPeriod", 0));
        assertEquals(lastUpdate, broadcast.getLongExtra("lastUpdate", 0));
        assertTrue(broadcast.getBooleanExtra("isFirst", false));
        assertTrue(broadcast.getBooleanExtra("isReset", false));
        PackageManager pm = app.getPackageManager();
        ComponentName boot = new ComponentName(app, BootReceiver.class);
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, pm.getComponentEnabledSetting(boot));

        // Turning reminders off and saving stores false and disables BootReceiver without another
        // broadcast.
        screen.reminderSwitch.performClick();
        click(screen, R.id.save_button);
        assertFalse(prefs.getBoolean(key(R.string.pref_notifyOpt), true));
        assertEquals(1, broadcasts.size());
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, pm.getComponentEnabledSetting(boot));
    }

    @Test
    public void leavingAsksOnlyWhenUnsavedAndEachDialogButtonDoesWhatItSays() {
        AppSettings screen = open();
        // With nothing changed, cancel finishes at once with RESULT_OK and no dialog.
        click(screen, R.id.cancel_button);
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());

        screen = open();
        press(screen, screen.toggleRow, true);
        // An unsaved change makes back open the leave dialog instead of finishing.
        screen.getOnBackPressedDispatcher().onBackPressed();
        assertEquals(app.getString(R.string.dialog_msg), text(screen.dialog.findViewById(android.R.id.message)));
        clickLabelled(screen.dialog, R.string.dialog_cancel);
        assertFalse(screen.dialog.isShowing());
        assertFalse(screen.isFinishing());
        click(screen, R.id.cancel_button);
        // Exit without saving still reports RESULT_OK, and no time reached the preferences.
        clickLabelled(screen.dialog, R.string.dialog_exit);
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertFalse(prefs.contains(key(R.string.pref_transTime)));
    }

    @Test
    public void rotationKeepsUnsavedValuesAndSaveAndExitStoresThem() {
        AppSettings screen = open();
        press(screen, screen.toggleRow, true);
        press(screen, screen.extraRow, false);
        // recreate runs a configuration change; the old instance is gone, so the screen is fetched
        // again from the controller.
        controller.recreate();
        screen = controller.get();
        assertEquals("1.2", text(screen.transTimeText));
        assertEquals("6", text(screen.periodDaysText));

        click(screen, R.id.cancel_button);
        // Save and exit stores the unsaved values before finishing.
        clickLabelled(screen.dialog, R.string.dialog_save_exit);
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals(1.2f, prefs.getFloat(key(R.string.pref_transTime), 0), 0f);
        assertEquals(6, prefs.getInt(key(R.string.pref_period), 0));
    }
}
