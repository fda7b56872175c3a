/*
 * Lets a finger slide along the chart to pick data points and show their labels. Each touch x is
 * mapped to the nearest point, whose title and subtitle fill the legend placed beside it. The
 * horizontal against vertical drift since the last event decides whether the enclosing scroll view
 * may scroll. The title, subtitle and position lists must line up index by index with items, whose
 * size bounds the index.
 */
package app.calculate.ui;

import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.valviRel.calculate.History;

import java.util.ArrayList;

public final class HistorySliderTouchListener implements View.OnTouchListener {

    public final History history;
    public final ArrayList items;
    public final ArrayList titles;
    public final ArrayList subtitles;
    public final ArrayList xPositions;
    public final ArrayList yPositions;
    public final float originX;
    public final float stepWidth;

    public HistorySliderTouchListener(History history, float originX, float stepWidth, ArrayList items, ArrayList titles, ArrayList subtitles, ArrayList xPositions, ArrayList yPositions) {
        this.history = history;
        this.originX = originX;
        this.stepWidth = stepWidth;
        this.items = items;
        this.titles = titles;
        this.subtitles = subtitles;
        this.xPositions = xPositions;
        this.yPositions = yPositions;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        final History ctx = this.history;
        // The nearest point comes from rounding the offset in steps: with originX 40, stepWidth 50
        // and x 118, 78 / 50 = 1.56 rounds to index 2.
        final int pointIndex = Math.round((event.getX() - this.originX) / this.stepWidth);
        // Work is done only when the index changes and lies in range, so touches left of the first
        // or right of the last point leave the label as it is.
        if (pointIndex != ctx.selectedPoint && pointIndex >= 0 && pointIndex < this.items.size()) {
            ctx.selectedPoint = pointIndex;
            ctx.chartLabelPrimary.setText((CharSequence) this.titles.get(pointIndex));
            ctx.chartLabelSecondary.setText((CharSequence) this.subtitles.get(pointIndex));
            // Measuring with 0, 0, which are unspecified measure specs, gives the label's natural
            // size for its new text.
            ctx.chartLabelPrimary.measure(0, 0);
            if (ctx.chartLabelPrimary.getMeasuredWidth() > ctx.labelWidth) {
                // labelWidth only grows, so the legend keeps its widest size. The height allows
                // two lines of the measured height plus 5 dp.
                ctx.labelWidth = ctx.chartLabelPrimary.getMeasuredWidth() + Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4.0f, ctx.displayMetrics));
                ctx.labelHeight = ctx.chartLabelPrimary.getMeasuredHeight() * 2 + Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5.0f, ctx.displayMetrics));
            }
            // Center the label over the point, clamped to the chart's horizontal bounds
            final float pointX = (float) this.xPositions.get(pointIndex);
            float labelX = pointX - ctx.labelWidth / 2.0f;
            if (labelX < 0.0f) {
                labelX = 0.0f;
            }
            else if (labelX + ctx.labelWidth > ctx.chartViewWidth) {
                labelX = ctx.chartViewWidth - ctx.labelWidth;
            }
            ctx.chartLegend.setX(labelX);
            // Place the label above the point, or at the point when there is no room above
            final float pointY = (float) this.yPositions.get(pointIndex);
            float labelY = pointY - ctx.labelHeight;
            if (labelY < ctx.chartMargin) {
                labelY = pointY;
            }
            ctx.chartLegend.setY(labelY);
            ctx.chartPanel.setVisibility(View.VISIBLE);
        }
        // ACTION_DOWN only records the start point, and returning true on every event keeps the
        // rest of the gesture coming to this listener.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            ctx.lastTouchX = event.getX();
            ctx.lastTouchY = event.getY();
        }
        else {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                ctx.scrollView.setScrollable(true);
                return true;
            }
            float touchX = event.getX();
            float touchY = event.getY();

            // Block vertical scrolling while the finger moves mostly horizontally
            ctx.scrollView.setScrollable(!(Math.abs(touchX - ctx.lastTouchX) > Math.abs(touchY - ctx.lastTouchY)));
            ctx.lastTouchX = touchX;
            ctx.lastTouchY = touchY;
        }
        return true;
    }
}
