/*
 * Runs the steps of the history screen's view transitions, picked by mode. Mode 0 swaps the
 * summary for the selected tab's list and fills the shared summary views from that tab's arrays.
 * Mode 2 swaps back and fills them from the overall sums. Each hands a follow-up runnable (mode 1
 * or 4) to its fade-in, and those follow-ups, like the default, only set transitionIdle, the flag
 * HistoryClickListener checks before acting. Mode 3, posted by HistoryLayoutListener after a
 * layout change, rebuilds the chart bitmap at the chart view's size.
 */
package app.calculate.ui;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.animation.Animation;

import com.valviRel.calculate.History;
import com.valviRel.calculate.R;

import util.AnimationHelper;

public final class HistoryAnimRunnable implements Runnable {

    public final int mode;
    public final History history;

    public HistoryAnimRunnable(History history, int mode) {
        this.mode = mode;
        this.history = history;
    }

    @Override
    public final void run() {
        History ctx = this.history;
        switch (mode) {
            case 0: {
                // selectedTab indexes titleIds and the four per-tab arrays, so it must lie within
                // their length.
                ctx.detailPanel.setVisibility(View.GONE);
                ctx.titleView.setText(History.titleIds[ctx.selectedTab]);
                ctx.sumCountView.setText(String.valueOf(ctx.correctByOp[ctx.selectedTab]));
                ctx.sumTotalView.setText(String.valueOf(ctx.totalByOp[ctx.selectedTab]));
                History.setPercentText(ctx.sumPercentView, ctx.correctByOp[ctx.selectedTab], ctx.totalByOp[ctx.selectedTab]);
                ctx.setAverageText(ctx.sumAverageView, ctx.correctTimeByOp[ctx.selectedTab], ctx.wrongTimeByOp[ctx.selectedTab], ctx.totalByOp[ctx.selectedTab]);
                ctx.titleView.setVisibility(View.VISIBLE);
                ctx.detailHeader.setVisibility(View.VISIBLE);
                ctx.summaryPanel.setVisibility(View.GONE);
                ctx.listPanel.setVisibility(View.VISIBLE);
                ctx.drawChart(-1);

                final Animation fadeIn = AnimationHelper.loadAnimation(ctx, R.anim.fade_in, null);
                // Only the list's fade-in carries the mode 1 runnable, so a single follow-up sets
                // transitionIdle while the range panel fades in alongside it.
                final Animation listFadeIn = AnimationHelper.loadAnimation(ctx, R.anim.fade_in, new HistoryAnimRunnable(ctx, 1));
                ctx.rangePanel.startAnimation(fadeIn);
                ctx.listPanel.startAnimation(listFadeIn);
                // With summaryMode false, the default mode of HistoryLayoutListener may scroll the
                // list to its bottom.
                ctx.summaryMode = false;
                break;
            }
            case 1: {
                ctx.transitionIdle = true;
                break;
            }
            case 2: {
                ctx.listPanel.setVisibility(View.GONE);
                ctx.titleView.setVisibility(View.GONE);
                ctx.detailHeader.setVisibility(View.GONE);
                ctx.summaryPanel.setVisibility(View.VISIBLE);
                ctx.detailPanel.setVisibility(View.VISIBLE);
                // Mode 2 fills the same views from sumCorrect, sumTotal, sumCorrectTime and
                // sumWrongTime rather than from the per-tab arrays.
                ctx.sumCountView.setText(String.valueOf(ctx.sumCorrect));
                ctx.sumTotalView.setText(String.valueOf(ctx.sumTotal));
                History.setPercentText(ctx.sumPercentView, ctx.sumCorrect, ctx.sumTotal);
                ctx.setAverageText(ctx.sumAverageView, ctx.sumCorrectTime, ctx.sumWrongTime, ctx.sumTotal);
                ctx.rangePanel.startAnimation(AnimationHelper.loadAnimation(ctx, R.anim.fade_in, null));
                // Only the detail panel's fade-in carries the follow-up, and mode 4 falls to the
                // default branch, which sets transitionIdle like mode 1.
                ctx.detailPanel.startAnimation(AnimationHelper.loadAnimation(ctx, R.anim.fade_in, new HistoryAnimRunnable(ctx, 4)));
                ctx.summaryMode = true;
                break;
            }
            case 3: {
                // Recreate the chart bitmap only when the chart view size changed
                int width = ctx.chartView.getWidth();
                int height = ctx.chartView.getHeight();
                if (width == ctx.chartViewWidth && height == ctx.chartViewHeight) {
                    return;
                }
                ctx.chartViewWidth = width;
                ctx.chartViewHeight = height;
                // The old bitmap is recycled before it is replaced, so chartBitmap must already
                // hold a bitmap when this runs.
                ctx.chartBitmap.recycle();
                ctx.chartBitmap = Bitmap.createBitmap(ctx.chartViewWidth, ctx.chartViewHeight, Bitmap.Config.ARGB_8888);
                ctx.chartCanvas = new Canvas(ctx.chartBitmap);
                // The drawable area is the view less one margin on each side: a 600 by 400 view
                // with chartMargin 16 gives 568 by 368.
                ctx.chartWidth = ctx.chartViewWidth - (int) (ctx.chartMargin * 2.0f);
                ctx.chartHeight = ctx.chartViewHeight - (int) (ctx.chartMargin * 2.0f);
                ctx.drawChart(0);
                break;
            }
            // Mode 4 and any unknown mode end here and behave like mode 1.
            default: {
                ctx.transitionIdle = true;
                break;
            }
        }
    }
}
