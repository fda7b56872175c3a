/*
 * Reacts to the reminder switch on the settings screen: marks the settings unsaved, toggles
 * notifyEnabled and the reminder row, and shows a non-cancelable dialog when the system blocks
 * notifications.
 */
package switches;

import android.content.DialogInterface;
import android.view.View;
import android.widget.CompoundButton;

import com.valviRel.calculate.AppSettings;
import com.valviRel.calculate.R;

import app.calculate.ui.SettingsClickListener;
import dialogs.DialogBuilder;

/**
 * The reminder switch. Turning it on without the system's permission asks to open the app's
 * system settings (SettingsClickListener 0) or to leave reminders off (1).
 */
public final class ReminderSwitchListener implements CompoundButton.OnCheckedChangeListener {

    public final AppSettings settings;
    public final int mode;

    public ReminderSwitchListener(AppSettings settings, int mode) {
        this.settings = settings;
        this.mode = mode;
    }

    @Override
    public final void onCheckedChanged(CompoundButton button, boolean isChecked) {
        settings.isSaved = false;
        if (!isChecked) {
            // Turning reminders off needs no permission, so the row is hidden directly.
            settings.notifyEnabled = false;
            settings.reminderRow.setVisibility(View.GONE);
        } else if (settings.areNotificationsEnabled()) {
            settings.notifyEnabled = true;
            settings.reminderRow.setVisibility(View.VISIBLE);
        } else {
            // notifyEnabled becomes true even before permission is granted; the row's visibility
            // is left unchanged here.
            settings.notifyEnabled = true;
            // An earlier dialog is dismissed first, so only one stays on screen.
            if (settings.dialog != null) {
                settings.dialog.dismiss();
            }
            DialogBuilder builder = new DialogBuilder(settings);
            // Not cancelable, so back cannot dismiss it without a choice.
            builder.params.cancelable = false;
            builder.params.message = settings.getText(R.string.notify_permission);
            builder.params.positiveText = settings.getText(R.string.dialog_open_settings);
            builder.params.negativeText = settings.getText(R.string.cancel_label);
            settings.dialog = builder.create();
            settings.dialog.show();
            // Listeners are attached after show because getButton has no button before that;
            // setting them directly also stops the dialog closing by itself on a click.
            settings.dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new SettingsClickListener(settings, 0));
            settings.dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(new SettingsClickListener(settings, 1));
        }
    }
}
