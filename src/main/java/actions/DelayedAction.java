/*
 * A Runnable holding one button; running it enables that button whatever the mode, so posting it
 * with a delay ends a brief disabled period.
 */
package actions;

import android.widget.Button;

/**
 * Re-enables the button that disableBriefly turned off.
 */
public final class DelayedAction implements Runnable {

    public final Button button;
    public final int mode;

    public DelayedAction(Button button, int mode) {
        this.button = button;
        this.mode = mode;
    }

    @Override
    public final void run() {
        button.setEnabled(true);
    }
}
