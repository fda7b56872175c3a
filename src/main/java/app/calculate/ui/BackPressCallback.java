/*
 * One back handler shared by five screens, chosen by mode, that turns a back press into that
 * screen's button action or panel change. Each case casts owner to its screen class, so mode and
 * owner must agree. Several cases call a click listener's onClick with a null view, so those
 * listeners must not need the view.
 */
package app.calculate.ui;

import androidx.activity.OnBackPressedCallback;

import com.valviRel.calculate.AppSettings;
import com.valviRel.calculate.History;
import com.valviRel.calculate.MainActivity;
import com.valviRel.calculate.Test;
import com.valviRel.calculate.TestSettings;

/**
 * Back press of each screen: 1 AppSettings, 2 History, 3 MainActivity, 4 Test, 5 TestSettings.
 */
public final class BackPressCallback extends OnBackPressedCallback {

    public final Object owner;
    public final int mode;

    public BackPressCallback(Object owner, int mode) {
        // Passing true enables the callback from creation, so the system back behaviour is
        // replaced as soon as it is registered.
        super(true);
        this.owner = owner;
        this.mode = mode;
    }

    @Override
    public final void handleOnBackPressed() {
        switch (mode) {
            case 1:
                ((AppSettings) owner).confirmExit();
                return;
            case 2: {
                // In a section, back does what the info button does; on the summary it closes.
                History history = (History) owner;
                new HistoryClickListener(history, history.summaryMode ? 3 : 4).onClick(null);
                return;
            }
            case 3:
                ((MainActivity) owner).finish();
                return;
            case 4: {
                // The keypad panel is hidden first; with it hidden, back is the close button.
                Test test = (Test) owner;
                if (test.keypadVisible) {
                    test.hidePanel();
                } else {
                    new TestClickListener(test, 12).onClick(null);
                }
                return;
            }
            // Every mode other than 1 to 4 lands here and treats owner as TestSettings.
            default: {
                // On the options panel, back returns to the operation panel; there it closes.
                TestSettings settings = (TestSettings) owner;
                new ActionClickListener(settings, settings.inMainPanel ? 4 : 2).onClick(null);
            }
        }
    }
}
