/*
 * Serves either as the consent update's failure listener, which logs the message under the
 * "Consent" tag, or as a Predicate that validates stored numeric text.
 */
package callback;

import android.util.Log;

import java.util.function.Predicate;

import consent.UpdateTask;

/**
 * Mode 0: the consent update's failure listener. Modes 2 and 3: the checks applied to stored field
 * text, 2 a digit count (1..9), 3 a problem count (1 or more).
 */
public final class Callback implements Predicate<String>, UpdateTask.FailureListener {

    public final int mode;

    public Callback(int mode) {
        this.mode = mode;
    }

    @Override
    public final boolean test(String text) {
        int value;
        try {
            // Non-numeric, empty or out-of-int-range text fails here and is rejected.
            value = Integer.parseInt(text);
        } catch (NumberFormatException e) {
            return false;
        }
        // Mode 2 adds the upper bound: "9" passes, while "10" and "0" fail. In mode 3, "10" passes
        // and "0" fails.
        return value >= 1 && (mode != 2 || value <= 9);
    }

    @Override
    public final void onConsentInfoUpdateFailure(String message) {
        Log.w("Consent", message);
    }
}
