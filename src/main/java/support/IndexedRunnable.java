/*
 * Runnable that measures the toggle row and attaches both stepper touch listeners in one step, so
 * the threshold exists before any touch reaches them.
 */
package support;

import com.valviRel.calculate.AppSettings;

import app.calculate.ui.SettingsStepTouchListener;

/**
 * Posted on the settings rows once laid out: sets the half-height threshold the steppers compare
 * a touch with and registers them on the transition-time row (mode 1) and the period row (mode 0).
 */
public final class IndexedRunnable implements Runnable {

    public final AppSettings settings;
    public final int mode;

    public IndexedRunnable(AppSettings settings, int mode) {
        this.settings = settings;
        this.mode = mode;
    }

    @Override
    public final void run() {
        // A 120 px row gives 60.0; before layout getHeight is 0, and so would the threshold be.
        settings.halfRowHeight = settings.toggleRow.getHeight() / 2f;
        settings.toggleRow.setOnTouchListener(new SettingsStepTouchListener(settings, 1));
        settings.extraRow.setOnTouchListener(new SettingsStepTouchListener(settings, 0));
    }
}
