package com.google.android.material.datepicker;

import android.view.View;

/**
 * The blank fifth menu item: the click is consumed and goes nowhere.
 */
public final class k_2 implements View.OnClickListener {

    public final Object owner;
    public final int mode;

    public k_2(Object owner, int mode) {
        this.owner = owner;
        this.mode = mode;
    }

    @Override
    public final void onClick(View v) {
    }
}
