/*
 * Applies a choice from one of the dropdown lists. The row id, not the position, picks the label
 * from choices[index] and is stored in selectedIndexes before the list closes and the chart is
 * redrawn.
 */
package app.calculate.ui;

import android.view.View;
import android.widget.AdapterView;

import com.valviRel.calculate.History;

public final class HistoryItemClickListener implements AdapterView.OnItemClickListener {

    public final History history;
    public final int index;
    public final String[][] choices;

    public HistoryItemClickListener(History history, int index, String[][] choices) {
        this.history = history;
        this.index = index;
        this.choices = choices;
    }

    @Override
    public final void onItemClick(AdapterView parent, View view, int position, long id) {
        final History ctx = this.history;
        ctx.tabViews[this.index].setText(this.choices[this.index][(int) id]);
        ctx.selectedIndexes[this.index] = (int) id;
        ctx.hideDropdown(this.index);
        ctx.chartPanel.setVisibility(View.GONE);
        // Clearing selectedPoint to -1 makes the slider treat the next touched point as new, so
        // its label is shown again.
        ctx.selectedPoint = -1;
        ctx.drawChart(this.index);
    }
}
