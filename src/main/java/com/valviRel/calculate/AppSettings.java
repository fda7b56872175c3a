/*
 * Settings screen that loads transition time, reminder period, the reminder choice, transition
 * mode and theme mode from SharedPreferences, shows them, and writes them back on save. onCreate
 * must run first: it binds the views, calls applyTheme, range-checks each stored value and
 * installs the listeners. isSaved starts true and saveSettings sets it again. confirmExit finishes
 * at once while isSaved is true and otherwise asks the user. saveSettings persists the values and,
 * when the period or reminder choice changed, notifies NotifyingReceiver and enables or disables
 * BootReceiver. Unsaved time and period survive activity recreation through the instance-state
 * bundle.
 */
package com.valviRel.calculate;

import support.IndexedRunnable;
import support.NotificationChannels;
import support.NotificationHelper;

import dialogs.DialogBuilder;

import ads.BannerView;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import app.calculate.ui.BackPressCallback;

import com.valviRel.calculate.receiver.BootReceiver;
import com.valviRel.calculate.receiver.NotifyingReceiver;

import androidx.appcompat.app.AppCompatActivity;
import base.DialogParams;
import androidx.appcompat.app.AlertDialog;

import androidx.core.widget.CompoundButtonCompat;

import java.util.Locale;
import java.util.Objects;

import app.calculate.ui.SettingsClickListener;
import app.calculate.ui.SettingsCheckListener;

import switches.ReminderSwitchListener;

import util.AnimationHelper;

import common.Utils;

public class AppSettings extends AppCompatActivity {
    // obj
    public SharedPreferences prefs;
    public TextView transTimeText, periodDaysText, unitText;
    public LinearLayout toggleRow;
    public LinearLayout reminderRow, extraRow;
    public BannerView bannerView;
    public SwitchCompat reminderSwitch;
    public Toast toast;
    public AlertDialog dialog;

    /**
     * Added to the back-press dispatcher in onCreate, so it is tied to this activity's lifecycle.
     */
    public final BackPressCallback backCallback = new BackPressCallback(this, 1);
    public static final String[] delimiters = {null, ","};
    // settings
    public float transTime, halfRowHeight = 0f;
    /**
     * savedPeriodDays and savedNotifyEnabled hold the last persisted values, so saveSettings can
     * tell whether the receivers need updating; periodDays and notifyEnabled hold the values being
     * edited.
     */
    public int periodDays, savedPeriodDays;
    public int transModeIndex, themeModeIndex;
    public boolean unitIsDays, notifyEnabled, savedNotifyEnabled;
    /**
     * isSaved starts true, so leaving before any edit exits without the dialog; colorsApplied
     * makes applyTheme read the theme preference only once.
     */
    public boolean isSaved = true, colorsApplied = false;
    public boolean darkTheme;


    /**
     * Persists all edited values in one apply(), stamped with the same time that is later sent to
     * the receiver.
     */
    public final void saveSettings() {
        long lastUpdate = System.currentTimeMillis();
        prefs.edit()
                .putBoolean(getString(R.string.pref_notifyOpt), notifyEnabled)
                .putInt(getString(R.string.pref_period), periodDays)
                .putFloat(getString(R.string.pref_transTime), transTime)
                .putInt(getString(R.string.pref_transMode), transModeIndex)
                .putInt(getString(R.string.pref_themeMode), themeModeIndex)
                .putLong(getString(R.string.pref_lastUpdate), lastUpdate)
                .apply();
        isSaved = true;
        // Receivers are touched only when the period or reminder choice differs from what was last
        // saved, so saving identical values only writes preferences and shows the toast.
        if (savedPeriodDays != periodDays || savedNotifyEnabled != notifyEnabled) {
            savedPeriodDays = periodDays;
            // Assignment inside the condition: it records the new reminder choice as saved and
            // branches on it in one step.
            if (savedNotifyEnabled = notifyEnabled) {
                Intent broadcastIntent = new Intent(this, NotifyingReceiver.class);
                // The extras carry the new period and the same lastUpdate timestamp that was
                // written to preferences.
                broadcastIntent.putExtra("isFirst", true);
                broadcastIntent.putExtra("newPeriod", periodDays);
                broadcastIntent.putExtra("lastUpdate", lastUpdate);
                broadcastIntent.putExtra("isReset", true);
                sendBroadcast(broadcastIntent);
                ComponentName receiver = new ComponentName(this, BootReceiver.class);
                // DONT_KILL_APP changes the component state without stopping the running app; the
                // else branch disables BootReceiver when reminders are off.
                getPackageManager().setComponentEnabledSetting(receiver, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
            } else {
                ComponentName receiver = new ComponentName(this, BootReceiver.class);
                getPackageManager().setComponentEnabledSetting(receiver, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
            }
        }
        String msg = getString(R.string.set_toast);
        // Cancels the previous toast so that repeated saves replace it instead of queuing behind
        // it.
        if (toast != null) {
            toast.cancel();
        }
        toast = Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT);
        toast.show();
    }

    public final void confirmExit() {
        // With nothing pending, the activity finishes with RESULT_OK; otherwise a non-cancelable
        // dialog offers cancel, exit, and save-and-exit.
        if (isSaved) {
            setResult(RESULT_OK);
            finish();
        } else {
            // Prevents two prompts from stacking when confirmExit runs again while one is still
            // showing.
            if (dialog != null) {
                dialog.dismiss();
            }
            DialogBuilder builder = new DialogBuilder(this);
            DialogParams params = builder.params;
            params.cancelable = false;
            params.message = params.context.getText(R.string.dialog_msg);
            params.positiveText = params.context.getText(R.string.dialog_cancel);
            params.negativeText = params.context.getText(R.string.dialog_exit);
            params.neutralText = params.context.getText(R.string.dialog_save_exit);
            dialog = builder.create();
            dialog.show();
            // AlertDialog buttons exist only after show(), and a listener set directly on a button
            // replaces the dialog's automatic dismiss, so the two exit choices are wired up here.
            Button neutralBtn = dialog.getButton(DialogInterface.BUTTON_NEUTRAL);
            neutralBtn.setOnClickListener(new SettingsClickListener(this, 4));
            Button negativeBtn = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
            negativeBtn.setOnClickListener(new SettingsClickListener(this, 5));
        }
    }

    public final boolean areNotificationsEnabled() {
        // On Android O and later, both the app-level switch and the app channel's importance are
        // checked; earlier versions have no channels, so only the app-level switch counts.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (!new NotificationHelper(this).areEnabled()) {
                return false;
            }
            // The app's notification channel must also not be blocked
            NotificationHelper helper = new NotificationHelper(this);
            String channelId = getString(2131689705);
            NotificationChannel channel = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                    ? NotificationChannels.getChannel(helper.manager, channelId) : null;
            // Throws NullPointerException if the channel has not been created, instead of
            // returning a result.
            Objects.requireNonNull(channel);
            return channel.getImportance() != NotificationManager.IMPORTANCE_NONE;
        } else {
            return new NotificationHelper(this).areEnabled();
        }
    }

    /** Applies colors based on the theme preference or the system theme. */
    public final void applyTheme() {
        boolean isDarkTheme;
        // Only the first call reads the preference. Later calls reuse darkTheme, which is
        // assigned only when the mode is 1 or 2.
        if (!colorsApplied) {
            colorsApplied = true;
            themeModeIndex = prefs.getInt(getString(R.string.pref_themeMode), 0);
            // Out-of-range stored modes fall back to 0, which also keeps the RadioGroup child
            // index used in onCreate valid.
            if (themeModeIndex < 0 || themeModeIndex > 2) {
                themeModeIndex = 0;
            }
            // Mode 0 follows the system night mode; otherwise mode 1 is light and mode 2 is dark,
            // since 2 != 1 gives true.
            if (themeModeIndex == 0) {
                isDarkTheme = AnimationHelper.isNightMode(this);
            } else {
                isDarkTheme = themeModeIndex != 1;
                darkTheme = isDarkTheme;
            }
        } else {
            isDarkTheme = darkTheme;
        }
        int backgroundColor, fontColor, textColor;
        if (isDarkTheme) {
            backgroundColor = AnimationHelper.getColor(this, R.color.backgroundColor_dark);
            fontColor = AnimationHelper.getColor(this, R.color.fontColor_dark);
            textColor = AnimationHelper.getColor(this, 2131034175);
        } else {
            backgroundColor = AnimationHelper.getColor(this, R.color.backgroundColor_light);
            fontColor = AnimationHelper.getColor(this, R.color.fontColor_light);
            textColor = AnimationHelper.getColor(this, 2131034176);
        }
        // The statusBarColor view gets backgroundColor while the root gets fontColor; textColor
        // goes to every text view, every compound-button tint and the help icon.
        ConstraintLayout rootView = findViewById(R.id.setting_container);
        findViewById(R.id.statusBarColor).setBackgroundColor(backgroundColor);
        rootView.setBackgroundColor(fontColor);
        for (TextView view : Utils.findTextViews(rootView)) {
            view.setTextColor(textColor);
        }
        for (CompoundButton view : Utils.findCompoundButtons(rootView)) {
            ColorStateList colors = ColorStateList.valueOf(textColor);
            CompoundButtonCompat.setButtonTintList(view, colors);
        }
        ImageView transHelpIcon = findViewById(R.id.transHelp_icon);
        transHelpIcon.setColorFilter(textColor, PorterDuff.Mode.SRC_ATOP);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById below, and prefs must be assigned before
        // applyTheme reads it.
        setContentView(R.layout.activity_settings);
        getOnBackPressedDispatcher().addCallback(this, backCallback);
        getWindow().setNavigationBarColor(Color.BLACK);
        prefs = getSharedPreferences(getString(R.string.pref_file_key), MODE_PRIVATE);
        toggleRow = findViewById(R.id.transOpt_toggleRow);
        reminderRow = findViewById(R.id.reminder_row);
        extraRow = findViewById(R.id.reminder_extra);
        RadioGroup transModeGroup = findViewById(R.id.transMode_toggle);
        RadioGroup themeModeGroup = findViewById(R.id.theme_changeOpt_toggle);
        transTimeText = findViewById(R.id.trans_view);
        periodDaysText = findViewById(R.id.period_view);
        unitText = findViewById(R.id.period_unit);
        reminderSwitch = findViewById(R.id.reminder_button);
        Button cancel = findViewById(R.id.cancel_button);
        Button save = findViewById(R.id.save_button);

        // Runs before the radio buttons are checked because it loads and range-checks the
        // themeModeIndex used below.
        applyTheme();
        // Set transition time
        transTime = prefs.getFloat(getString(R.string.pref_transTime), 1.0f);
        // Values outside 0.2 to 2.0 seconds reset to 1.0.
        if (!(0.2f <= transTime && transTime <= 2.0f)) {
            transTime = 1f;
        }
        // Integer division floors to an even tenth. For example, 1.3 gives 13, then 13/2=6 and
        // 6*2=12, so the result is 1.2; 0.2 and 2.0 stay unchanged.
        transTime = Math.round(transTime * 10.0f) / 2 * 2 / 10f; // Round to a multiple of 0.2
        // prefs.getInt가 0또는 1인지 예외사항을 처리해준다
        transModeIndex = prefs.getInt(getString(R.string.pref_transMode), 0);
        // Only two transition modes exist, matching children 0 and 1 of transModeGroup.
        if (transModeIndex < 0 || transModeIndex > 1) {
            transModeIndex = 0;
        }
        // Show the values on the screen
        transTimeText.setText(String.format(Locale.getDefault(), "%.1f", transTime));

        // Set period and notification opt
        savedPeriodDays = prefs.getInt(getString(R.string.pref_period), 7);
        // The period is kept within 1 to 7 days, with 7 as the default.
        if (!(1 <= savedPeriodDays && savedPeriodDays <= 7)) {
            savedPeriodDays= 7;
        }
        periodDays = savedPeriodDays;
        // The unit label's layout text decides unitIsDays; only when it contains "day" and the
        // period is 1 is it switched to the singular form.
        String unit = unitText.getText().toString();
        unitIsDays = unit.contains("day");
        periodDaysText.setText(String.valueOf(periodDays));
        if (periodDays == 1 && unitIsDays) {
            unitText.setText("day  ");
        }
        savedNotifyEnabled = prefs.getBoolean(getString(R.string.pref_notifyOpt), true);
        notifyEnabled = savedNotifyEnabled;
        ((RadioButton)transModeGroup.getChildAt(transModeIndex)).setChecked(true);
        ((RadioButton)themeModeGroup.getChildAt(themeModeIndex)).setChecked(true);
        // The switch shows as on only if the user chose reminders and the system allows
        // notifications; the stored preference is left unchanged.
        if (notifyEnabled && areNotificationsEnabled()) {
            reminderSwitch.setChecked(true);
            reminderRow.setVisibility(View.VISIBLE);
        } else {
            reminderSwitch.setChecked(false);
            reminderRow.setVisibility(View.GONE);
        }

        // Posted to the view's message queue, so it runs after onCreate returns and the row is
        // attached.
        toggleRow.post(new IndexedRunnable(this, 13));
        // Set the click listener on the each object
        reminderSwitch.setOnCheckedChangeListener(new ReminderSwitchListener(this, 1));
        transModeGroup.setOnCheckedChangeListener(new SettingsCheckListener(this, 0));
        themeModeGroup.setOnCheckedChangeListener(new SettingsCheckListener(this, 1));
        save.setOnClickListener(new SettingsClickListener(this, 2));
        cancel.setOnClickListener(new SettingsClickListener(this, 3));
        // ADS
        bannerView = new BannerView(getApplicationContext());
        ViewGroup adsContainer = findViewById(R.id.setting_adsContainer);
        adsContainer.addView(bannerView);
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        Utils.loadAd(bannerView, Utils.getAdSize(getApplicationContext(), displayMetrics));
    }

    @Override
    public final void onResume() {
        super.onResume();
        if (bannerView != null) {
            bannerView.resume();
        }
        // Notification permission can change in system settings while this screen is hidden, so
        // the switch and row are re-synced. setChecked here does fire ReminderSwitchListener when
        // the state flips.
        if (notifyEnabled && areNotificationsEnabled()) {
            reminderSwitch.setChecked(true);
            reminderRow.setVisibility(View.VISIBLE);
        } else {
            reminderSwitch.setChecked(false);
            reminderRow.setVisibility(View.GONE);
        }
    }

    @Override
    public final void onPause() {
        super.onPause();
        if (bannerView != null) {
            bannerView.pause();
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Releases the banner created in onCreate.
        Utils.destroyAd(bannerView);
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the unsaved transition time and period go into the bundle; other unsaved edits are
        // not kept.
        outState.putBoolean("saved", isSaved);
        if (!isSaved) {
            outState.putFloat("transTime", transTime);
            outState.putInt("periodDays", periodDays);
        }
    }

    @Override
    public final void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Runs after onCreate, so the views exist and the values restored here overwrite those
        // just loaded from preferences.
        isSaved = savedInstanceState.getBoolean("saved", true);
        if (!isSaved) {
            float savedTransTime = savedInstanceState.getFloat("transTime");
            // This local variable shadows the field, so the field still holds the persisted period
            // and saveSettings keeps detecting the change.
            int savedPeriodDays = savedInstanceState.getInt("periodDays");
            // Missing keys read as 0, which fails these range checks and leaves the preference
            // values in place.
            if (0.2f <= savedTransTime && savedTransTime <= 2.0f) {
                transTime = Math.round(savedTransTime * 10.0f) / 2 * 2 / 10f; // Round to a multiple of 0.2
                transTimeText.setText(String.format(Locale.getDefault(), "%.1f", transTime));
            }
            if (1 <= savedPeriodDays && savedPeriodDays <= 7) {
                periodDays = savedPeriodDays;
                periodDaysText.setText(String.valueOf(savedPeriodDays));
            }
        }
    }
}
