/*
 * Handles the settings screen's buttons and dialog actions by mode: opening the system details
 * page for this app, turning the reminder off, saving, asking before exit, and leaving with or
 * without saving.
 */
package app.calculate.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;

import com.valviRel.calculate.AppSettings;

public final class SettingsClickListener implements View.OnClickListener {

    public final int mode;
    public final AppSettings settings;

    public SettingsClickListener(AppSettings settings, int mode) {
        this.mode = mode;
        this.settings = settings;
    }

    @Override
    public final void onClick(final View v) {
        AppSettings settings = this.settings;
        switch (mode) {
            case 0: {
                settings.dialog.dismiss();

                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                // Uri.fromParts builds a package: URI naming this app, which is the data
                // ACTION_APPLICATION_DETAILS_SETTINGS expects.
                intent.setData(Uri.fromParts("package", settings.getPackageName(), null));
                settings.startActivity(intent);
                break;
            }
            case 1: {
                settings.dialog.dismiss();
                settings.reminderSwitch.setChecked(false);
                settings.reminderRow.setVisibility(View.GONE);
                break;
            }
            case 2: {
                settings.saveSettings();
                break;
            }
            case 3: {
                settings.confirmExit();
                break;
            }
            case 4: {
                settings.dialog.dismiss();
                settings.saveSettings();
                // setResult comes before finish so that RESULT_OK reaches the caller. Mode 4 saves
                // first, while the default leaves without saving.
                settings.setResult(Activity.RESULT_OK);
                settings.finish();
                break;
            }
            default: {
                settings.dialog.dismiss();
                settings.setResult(Activity.RESULT_OK);
                settings.finish();
                break;
            }
        }
    }
}
