/*
 * Steps two numeric settings up or down with one touch per press: touching above halfRowHeight
 * raises the value and touching below lowers it. Mode 0 moves periodDays between 1 and 7 and keeps
 * the unit label singular or plural. Other modes move transTime in 0.2 steps, stopping down at 0.2
 * or below and up at 2.0 or above.
 */
package app.calculate.ui;

import android.view.MotionEvent;
import android.view.View;

import com.valviRel.calculate.AppSettings;

import java.util.Locale;

public final class SettingsStepTouchListener implements View.OnTouchListener {

    public final int mode;
    public final AppSettings settings;

    public SettingsStepTouchListener(AppSettings settings, int mode) {
        this.mode = mode;
        this.settings = settings;
    }

    @Override
    public final boolean onTouch(final View v, final MotionEvent event) {
        final AppSettings settings = this.settings;
        switch (mode) {
            case 0: {
                // Only ACTION_DOWN acts, so holding a finger does not repeat the step.
                if (event.getAction() != MotionEvent.ACTION_DOWN) {
                    return false;
                }

                // Touching the lower half steps down, the upper half steps up
                if (event.getY() > settings.halfRowHeight) {
                    if (settings.periodDays <= 1) {
                        return false;
                    }

                    settings.periodDays = settings.periodDays - 1;
                    settings.periodDaysText.setText(String.valueOf(settings.periodDays));

                    // The unit label switches only when crossing between 1 and 2, and only when
                    // unitIsDays is set.
                    if (settings.unitIsDays && settings.periodDays == 1) {
                        settings.unitText.setText("day  ");
                    }
                }
                else {
                    if (settings.periodDays >= 7) {
                        return false;
                    }

                    settings.periodDays = settings.periodDays + 1;
                    settings.periodDaysText.setText(String.valueOf(settings.periodDays));

                    if (settings.unitIsDays && settings.periodDays == 2) {
                        settings.unitText.setText("days");
                    }
                }

                settings.isSaved = false;
                break;
            }
            default: {
                if (event.getAction() != MotionEvent.ACTION_DOWN) {
                    return false;
                }

                if (event.getY() > settings.halfRowHeight) {
                    if (!(settings.transTime > 0.2f)) {
                        return false;
                    }

                    // Rounding to tenths keeps repeated 0.2 steps on tenths; for example, a sum of
                    // 0.6000001 becomes round(6.000001) / 10 = 0.6.
                    settings.transTime = Math.round((settings.transTime - 0.2f) * 10.0f) / 10.0f;
                    // Formatting with the default locale uses its decimal separator, for example
                    // 0,6 where the locale uses a comma.
                    settings.transTimeText.setText(String.format(Locale.getDefault(), "%.1f", settings.transTime));
                }
                else {
                    if (!(settings.transTime < 2.0f)) {
                        return false;
                    }

                    settings.transTime = Math.round((settings.transTime + 0.2f) * 10.0f) / 10.0f;
                    settings.transTimeText.setText(String.format(Locale.getDefault(), "%.1f", settings.transTime));
                }

                settings.isSaved = false;
                break;
            }
        }
        // Returning false in every case leaves the touch unconsumed, so the view's own handling
        // still sees it.
        return false;
    }
}
