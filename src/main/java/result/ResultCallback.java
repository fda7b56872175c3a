/*
 * Activity-result handler whose owner and reaction depend on mode. Mode 2 reapplies the theme on
 * MainActivity whatever the result. Any other mode restarts the test through TestSettings, but
 * only when the result code is 2.
 */
package result;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import com.valviRel.calculate.MainActivity;
import com.valviRel.calculate.TestSettings;

import app.calculate.ui.ActionClickListener;

/**
 * Mode 2: back on the home screen from AppSettings. Mode 4: back on the test setup from Test.
 */
public final class ResultCallback implements ActivityResultCallback<ActivityResult> {

    public final Object owner;
    public final int mode;

    public ResultCallback(Object owner, int mode) {
        this.owner = owner;
        this.mode = mode;
    }

    @Override
    public final void onActivityResult(ActivityResult result) {
        if (mode == 2) {
            MainActivity activity = (MainActivity) owner;
            // Runs for any result code, including a plain back press.
            activity.applyTheme(activity.prefs);
        } else if (result.getResultCode() == 2) {
            // The results screen's restart button: the same test starts again.
            new ActionClickListener((TestSettings) owner, 3).onClick(null);
        }
    }
}
