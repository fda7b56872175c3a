/*
 * Sizes a container to a measured height while keeping it at least minHeight.
 */
package app.calculate.ui;

import android.widget.LinearLayout;

public final class LayoutHeightRunnable implements Runnable {

    public final int bottom;
    public final int top;
    public final int minHeight;
    public final LinearLayout container;

    public LayoutHeightRunnable(int bottom, int top, int minHeight, LinearLayout container) {
        this.bottom = bottom;
        this.top = top;
        this.minHeight = minHeight;
        this.container = container;
    }

    @Override
    public final void run() {
        final int height = this.bottom - this.top;
        final int minHeight = this.minHeight;
        final LinearLayout container = this.container;
        // Match the new height, but never go below the minimum
        if (height >= minHeight && container.getLayoutParams().height != height) {
            container.getLayoutParams().height = height;
        }
        else {
            // A new height below the minimum, or one equal to the current value, leaves a
            // container that already reaches the minimum unchanged. For example, with minHeight
            // 300 and a current height of 400, a new height of 200 keeps 400, while a current 100,
            // or a negative MATCH_PARENT or WRAP_CONTENT value, becomes 300.
            if (container.getLayoutParams().height >= minHeight) {
                return;
            }
            container.getLayoutParams().height = minHeight;
        }
        container.invalidate();
        container.requestLayout();
    }
}
