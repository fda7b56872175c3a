/*
 * Forwards each layout change of a view to LayoutHeightRunnable, posting it so the container's
 * height changes after the current layout pass instead of during it.
 */
package app.calculate.ui;

import android.view.View;
import android.widget.LinearLayout;

public final class LayoutHeightListener implements View.OnLayoutChangeListener {

    public final int minHeight;
    public final LinearLayout container;

    public LayoutHeightListener(int minHeight, LinearLayout container) {
        this.minHeight = minHeight;
        this.container = container;
    }

    @Override
    public final void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        v.post(new LayoutHeightRunnable(bottom, top, minHeight, container));
    }
}
