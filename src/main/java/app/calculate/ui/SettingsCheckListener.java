/*
 * Records radio choices on the settings screen into AppSettings and marks the settings unsaved on
 * every change. Mode 0 maps its two radio ids to transModeIndex 0 and 1. Other modes map the three
 * theme ids to themeModeIndex 0, 1 and 2 and set darkTheme, then apply the theme.
 */
package app.calculate.ui;

import android.widget.RadioGroup;

import com.valviRel.calculate.AppSettings;
import com.valviRel.calculate.R;

import util.AnimationHelper;

/**
 * Radio group listener. Mode 0 handles the digit grouping and any other mode handles the theme.
 */
public final class SettingsCheckListener implements RadioGroup.OnCheckedChangeListener {

    public final int mode;
    public final AppSettings settings;

    public SettingsCheckListener(AppSettings settings, int mode) {
        this.mode = mode;
        this.settings = settings;
    }

    @Override
    public final void onCheckedChanged(final RadioGroup rg, final int checkedId) {
        final AppSettings settings = this.settings;
        switch (mode) {
            case 0: {
                // isSaved is cleared before the id is checked, so even an unmatched id counts as
                // an unsaved change and leaves transModeIndex as it was.
                settings.isSaved = false;
                if (checkedId == R.id.v_fade_in) {
                    settings.transModeIndex = 0;
                }
                else if (checkedId == R.id.v_slide_horizontal) {
                    settings.transModeIndex = 1;
                }
                break;
            }
            default: {
                settings.isSaved = false;
                if (checkedId == R.id.v_theme_light) {
                    settings.darkTheme = AnimationHelper.isNightMode(settings);
                    settings.themeModeIndex = 0;
                }
                else if (checkedId == R.id.v_theme_dark) {
                    settings.darkTheme = false;
                    settings.themeModeIndex = 1;
                }
                else if (checkedId == R.id.v_theme_system) {
                    settings.darkTheme = true;
                    settings.themeModeIndex = 2;
                }

                // applyTheme runs for every change in this mode, including an id that matches none
                // of the three.
                settings.applyTheme();
                break;
            }
        }
    }
}
