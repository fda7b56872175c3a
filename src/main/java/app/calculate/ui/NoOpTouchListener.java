/*
 * Touch listener that consumes nothing: returning false leaves each event to the view's own
 * handling.
 */
package app.calculate.ui;

import android.view.MotionEvent;
import android.view.View;

public final class NoOpTouchListener implements View.OnTouchListener {

    @Override
    public final boolean onTouch(final View v, final MotionEvent event) {
        return false;
    }
}
