/*
 * Layout listener on the test screen that restores the keypad panel when the view's height
 * changes.
 */
package listeners;

import android.view.View;

import com.valviRel.calculate.Test;

/**
 * When the test screen's height changes, a running game shows its keypad panel again.
 */
public final class LayoutChangeListener implements View.OnLayoutChangeListener {

    public final Test test;
    public final int mode;

    public LayoutChangeListener(Test test, int mode) {
        this.test = test;
        this.mode = mode;
    }

    @Override
    public final void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // Only height counts: a change from 1800 to 1200 px triggers it, but a width-only change
        // does not. It also requires currentIndex above 0 and an unfinished game.
        if (bottom - top != oldBottom - oldTop && !test.finished && test.currentIndex > 0) {
            test.showPanel();
        }
    }
}
