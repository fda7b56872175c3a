/*
 * An empty click handler; attaching any listener makes the view clickable, so taps on that item
 * are absorbed and do nothing.
 */
package app.calculate.ui;

import android.view.View;

/**
 * The blank fifth menu item: the click is consumed and goes nowhere.
 */
public final class BlankItemClickListener implements View.OnClickListener {

    public final Object owner;
    public final int mode;

    public BlankItemClickListener(Object owner, int mode) {
        this.owner = owner;
        this.mode = mode;
    }

    @Override
    public final void onClick(View v) {
    }
}
