/*
 * Thin wrapper that fills an AlertDialog.Builder from its DialogParams; callers set the params
 * fields and then call create. A button appears only when its text is non-null.
 */
package dialogs;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

import base.DialogParams;

/**
 * Builds an AlertDialog from params. The buttons get no listeners: callers set theirs after show().
 */
public final class DialogBuilder {

    public final DialogParams params;

    public DialogBuilder(Context context) {
        params = new DialogParams(context);
    }

    public final AlertDialog create() {
        AlertDialog.Builder builder = new AlertDialog.Builder(params.context)
                .setMessage(params.message)
                .setCancelable(params.cancelable);
        if (params.positiveText != null) {
            // A null listener still gives a button. Callers replace its click handler through
            // getButton after show, because getButton has no button before the dialog is shown.
            builder.setPositiveButton(params.positiveText, null);
        }
        if (params.negativeText != null) {
            builder.setNegativeButton(params.negativeText, null);
        }
        if (params.neutralText != null) {
            builder.setNeutralButton(params.neutralText, null);
        }
        return builder.create();
    }
}
