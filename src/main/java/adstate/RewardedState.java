package adstate;

import com.google.android.gms.internal.ads.qd;

/**
 * Keeps the loaded rewarded ad until it is shown.
 */
public final class RewardedState implements qd.LoadListener {

    public qd ad;

    @Override
    public final void onAdLoaded(qd loaded) {
        ad = loaded;
    }
}
