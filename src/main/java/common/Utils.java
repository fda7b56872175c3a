/*
 * Static helpers shared by the screens: recursive collection of views by type under a layout, and
 * banner sizing, loading and destruction. Three process-wide flags, set by ConsentListener and
 * read elsewhere, decide whether ads may run.
 */
package common;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import adrequest.AdRequest;
import ads.BannerView;

/**
 * View lookups shared by the screens, and the banner and consent state.
 */
public final class Utils {

    public static boolean consentRequested = false;

    public static boolean consentReady = false;

    /**
     * ConsentListener sets this to true when the consent state allows ads.
     */
    public static boolean adsEnabled = false;

    /** Every view of the given type under group, depth first in child order. */
    private static <T extends View> ArrayList<T> findViews(ViewGroup group, Class<T> type, ArrayList<T> found) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            // A matching ViewGroup is added before its own descendants, and matches nested at any
            // depth are collected too.
            if (type.isInstance(child)) {
                found.add(type.cast(child));
            }
            if (child instanceof ViewGroup) {
                findViews((ViewGroup) child, type, found);
            }
        }
        return found;
    }

    public static ArrayList<TextView> findTextViews(ViewGroup group) {
        // Each call gets a fresh list; Button and EditText subclass TextView and are collected as
        // well.
        return findViews(group, TextView.class, new ArrayList<>());
    }

    public static ArrayList<CompoundButton> findCompoundButtons(ViewGroup group) {
        return findViews(group, CompoundButton.class, new ArrayList<>());
    }

    public static ArrayList<ImageView> findImageViews(ViewGroup group) {
        return findViews(group, ImageView.class, new ArrayList<>());
    }

    /** The banner width in dp: the full screen width. */
    public static int getAdSize(Context context, DisplayMetrics displayMetrics) {
        // Pixels are divided by density and truncated: 1080 px at density 2.75 gives 392 dp.
        return (int) (displayMetrics.widthPixels / displayMetrics.density);
    }

    public static void loadAd(BannerView banner, int widthDp) {
        banner.setAdSize(widthDp);
        banner.loadAd(new AdRequest(new AdRequest.Builder()));
    }

    public static void destroyAd(BannerView banner) {
        // Null banners are skipped, so callers may call this whether or not a banner was created.
        if (banner != null) {
            banner.destroy();
        }
    }
}
