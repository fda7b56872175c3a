/*
 * Runnable that sizes History's chart drawing surface from the measured chart view and then draws
 * the requested chart type.
 */
package tasks;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.valviRel.calculate.History;

/**
 * First chart set-up once the chart view is laid out: the bitmap at the view's size, then the
 * chart of the given type.
 */
public final class IndexedRunnable implements Runnable {

    public final int type;
    public final int mode;
    public final History history;

    public IndexedRunnable(int type, int mode, History history) {
        this.type = type;
        this.mode = mode;
        this.history = history;
    }

    @Override
    public final void run() {
        History ctx = history;
        ctx.chartViewWidth = ctx.chartView.getWidth();
        ctx.chartViewHeight = ctx.chartView.getHeight();
        // createBitmap rejects a zero width or height, which is why this waits for layout.
        ctx.chartBitmap = Bitmap.createBitmap(ctx.chartViewWidth, ctx.chartViewHeight, Bitmap.Config.ARGB_8888);
        ctx.chartCanvas = new Canvas(ctx.chartBitmap);
        // The plotting area is the view minus a margin on each side: width 600 with chartMargin
        // 24.5 gives 600 - 49 = 551.
        ctx.chartWidth = ctx.chartViewWidth - (int) (ctx.chartMargin * 2.0f);
        ctx.chartHeight = ctx.chartViewHeight - (int) (ctx.chartMargin * 2.0f);
        ctx.drawChart(type);
    }
}
