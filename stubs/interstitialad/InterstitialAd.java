// Stand-in for the ad service's interstitial ad: a load hands back an ad at once, showing it
// displays nothing.
package interstitialad;

import android.app.Activity;
import android.content.Context;

import adrequest.AdRequest;

public final class InterstitialAd {

    public interface LoadListener {
        void onAdLoaded(InterstitialAd ad);
    }

    public static void load(Context context, String adUnitId, AdRequest request, LoadListener listener) {
        listener.onAdLoaded(new InterstitialAd());
    }

    public void show(Activity activity) {
    }
}
