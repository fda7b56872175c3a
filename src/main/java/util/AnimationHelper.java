/*
 * Static helpers that decide between dark and light appearance, fetch colours and load view
 * animations with an optional end callback. The preference-based check reads the stored theme mode
 * and defers to the system night flag for any value other than 1 or 2, including the default 0
 * when nothing is stored.
 */
package util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.core.content.ContextCompat;

import com.valviRel.calculate.R;

/**
 * Theme, colour and animation helpers shared by the screens.
 */
public final class AnimationHelper {

    /** Whether the system is in night mode. */
    public static boolean isNightMode(Context context) {
        // Masking keeps only the night bits of uiMode, so the UI type bits in the same int cannot
        // affect the comparison.
        int uiMode = context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        return uiMode == Configuration.UI_MODE_NIGHT_YES;
    }

    /** The app theme: stored mode 1 is light, 2 is dark, anything else follows the system. */
    public static boolean isNightMode(Context context, SharedPreferences prefs) {
        int themeMode = prefs.getInt(context.getString(R.string.pref_themeMode), 0);
        if (themeMode == 1) {
            return false;
        }
        return themeMode == 2 || isNightMode(context);
    }

    public static int getColor(Context context, int colorId) {
        return ContextCompat.getColor(context, colorId);
    }

    /** Loads the animation; onEnd, when not null, runs when it ends. */
    public static Animation loadAnimation(Context context, int animId, final Runnable onEnd) {
        Animation animation = AnimationUtils.loadAnimation(context, animId);
        if (onEnd != null) {
            // Only the end event is used; the start and repeat callbacks do nothing.
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation a) {
                }

                @Override
                public void onAnimationEnd(Animation a) {
                    onEnd.run();
                }

                @Override
                public void onAnimationRepeat(Animation a) {
                }
            });
        }
        return animation;
    }
}
