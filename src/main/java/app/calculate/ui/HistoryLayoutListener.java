/*
 * Reacts to layout changes of history views. Mode 0 posts the chart-resize runnable, and any other
 * mode scrolls the list to its bottom once.
 */
package app.calculate.ui;

import android.view.View;

import com.valviRel.calculate.History;

public final class HistoryLayoutListener implements View.OnLayoutChangeListener {

    public final int mode;
    public final History history;

    public HistoryLayoutListener(History history, int mode) {
        this.mode = mode;
        this.history = history;
    }

    @Override
    public final void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        History ctx = this.history;
        switch (mode) {
            case 0: {
                // Posting defers the bitmap rebuild until after the current layout pass, when the
                // chart view reports its new size.
                v.post(new HistoryAnimRunnable(ctx, 3));
                break;
            }
            default: {
                // Scrolls to the bottom once per reset of scrolledToBottom, and only while the
                // list (not the summary) is shown.
                if (!ctx.summaryMode && !ctx.scrolledToBottom) {
                    ctx.scrollView.fullScroll(View.FOCUS_DOWN);
                    ctx.scrolledToBottom = true;
                }
                break;
            }
        }
    }
}
