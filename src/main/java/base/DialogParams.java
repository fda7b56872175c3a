/*
 * Mutable holder of the texts and cancelability that DialogBuilder.create reads; a null text
 * leaves out its button.
 */
package base;

import android.content.Context;

/**
 * What DialogBuilder puts into the dialog.
 */
public final class DialogParams {

    public final Context context;

    public CharSequence message;

    public CharSequence positiveText;

    public CharSequence negativeText;

    public CharSequence neutralText;

    /**
     * Defaults to true, so back can close the dialog unless a caller sets false.
     */
    public boolean cancelable = true;

    public DialogParams(Context context) {
        this.context = context;
    }
}
