/*
 * Handles taps on the history screen's section cards and dropdown headers. Mode 0 opens a section,
 * rearms the one-time scroll to the bottom and shows a hint dialog on first use. Mode 1 and the
 * default behave alike, closing the other open dropdown and toggling the tapped one.
 */
package app.calculate.ui;

import android.content.Context;
import android.view.View;

import com.valviRel.calculate.History;
import com.valviRel.calculate.R;

public final class HistoryToggleClickListener implements View.OnClickListener {

    public final int mode;
    public final History history;
    public final int position;

    public HistoryToggleClickListener(History history, int position, int mode) {
        this.mode = mode;
        this.history = history;
        this.position = position;
    }

    @Override
    public final void onClick(final View v) {
        final int pos = this.position;
        final History ctx = this.history;
        switch (mode) {
            case 0: {
                ctx.openSection(pos, true);
                // Resetting scrolledToBottom lets HistoryLayoutListener scroll the newly opened
                // list to its end on the next layout.
                ctx.scrolledToBottom = false;
                // Read and clear the first-run flag once per activity
                if (!ctx.firstRunChecked) {
                    if (ctx.prefs == null) {
                        // Preferences are fetched lazily and kept on the activity, and
                        // getPreferences gives storage private to this activity.
                        ctx.prefs = ctx.getPreferences(Context.MODE_PRIVATE);
                    }
                    // firstRun holds the stored first-run flag, and the stored flag is
                    // cleared so it reads true only once.
                    if ((ctx.firstRun = ctx.prefs.getBoolean("isFirst", true))) {
                        ctx.prefs.edit().putBoolean("isFirst", false).apply();
                    }
                    ctx.firstRunChecked = true;
                }
                if (ctx.firstRun) {
                    // The hint's action is a mode 2 HistoryClickListener that only dismisses it,
                    // and clearing firstRun keeps the hint from showing again in this activity.
                    ctx.showConfirmDialog(ctx.getString(R.string.confirm_hint), false, new HistoryClickListener(ctx, 2));
                    ctx.firstRun = false;
                    return;
                }
                break;
            }
            case 1: {
                // The loop covers two dropdowns, so dropdownLists needs at least two entries and
                // pos must be 0 or 1.
                for (int i = 0; i < 2; i++) {
                    if (i != pos && ctx.dropdownLists[i].getVisibility() == View.VISIBLE) {
                        ctx.hideDropdown(i);
                    }
                }
                ctx.toggleLabel(pos);
                final View view = ctx.dropdownLists[pos];
                view.setVisibility(view.getVisibility() != View.VISIBLE ? View.VISIBLE : View.GONE);
                break;
            }
            default: {
                for (int i = 0; i < 2; i++) {
                    if (i != pos && ctx.dropdownLists[i].getVisibility() == View.VISIBLE) {
                        ctx.hideDropdown(i);
                    }
                }
                ctx.toggleLabel(pos);
                final View view = ctx.dropdownLists[pos];
                view.setVisibility(view.getVisibility() != View.VISIBLE ? View.VISIBLE : View.GONE);
                break;
            }
        }
    }
}
