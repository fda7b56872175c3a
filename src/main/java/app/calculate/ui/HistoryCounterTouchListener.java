package app.calculate.ui;

import android.view.MotionEvent;
import android.view.View;

import com.valviRel.calculate.History;

/**
 * Hold-to-step control for one of two range bounds (index 0 or 1). Each bound stays within 1..9,
 * and bound 0 never ends above bound 1.
 */
public final class HistoryCounterTouchListener implements View.OnTouchListener {

    public final History history;
    public final int index;

    public HistoryCounterTouchListener(History history, int index) {
        this.history = history;
        this.index = index;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        final History ctx = this.history;
        final int n = index;
        // other is the opposite counter: 0 maps to 1 and 1 maps to 0.
        final int other = (n + 1) == 2 ? 0 : n + 1;
        // Ignore touches while the other counter is being held
        if (!ctx.counterHeld[other]) {
            // Marks this counter as held, so the other counter ignores touches until release.
            ctx.counterHeld[n] = true;
            if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                // On release or cancel, resetting the timestamp lets the next press step at once.
                // The chart is redrawn and the hold is released.
                ctx.lastStepTime = 0L;
                ctx.drawChart(2 + n);
                ctx.counterHeld[n] = false;
            }
            else {
                // While held, step at most once every 200 ms
                if (System.currentTimeMillis() - ctx.lastStepTime > 200L) {
                    ctx.lastStepTime = System.currentTimeMillis();
                    // The upper half steps up and stops at 9, where only the label is rewritten.
                    // The lower half steps down and returns early at 1.
                    if (event.getY() < (float) v.getHeight() / 2.0f) {
                        if (ctx.rangeBounds[n] < 9) {
                            ctx.rangeBounds[n]++;
                        }
                    }
                    else if (ctx.rangeBounds[n] > 1) {
                        ctx.rangeBounds[n]--;
                    }
                    else {
                        return true;
                    }
                    ctx.rangeViews[n].setText(String.valueOf(ctx.rangeBounds[n]));
                    // Keep the lower bound from exceeding the upper bound
                    if (ctx.rangeBounds[0] > ctx.rangeBounds[1]) {
                        if (n == 0) {
                            ctx.rangeBounds[1] = ctx.rangeBounds[0];
                            ctx.rangeViews[1].setText(String.valueOf(ctx.rangeBounds[1]));
                        }
                        else {
                            ctx.rangeBounds[0] = ctx.rangeBounds[1];
                            ctx.rangeViews[0].setText(String.valueOf(ctx.rangeBounds[0]));
                        }
                    }
                }
            }
        }
        // Always consumes the touch so that move and up events keep arriving.
        return true;
    }
}
