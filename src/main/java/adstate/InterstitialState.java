/*
 * Load listener whose only job is to store the most recently loaded interstitial in a public field
 * for later showing.
 */
package adstate;

import interstitialad.InterstitialAd;

/**
 * Keeps the loaded interstitial until it is shown.
 */
public final class InterstitialState implements InterstitialAd.LoadListener {

    public InterstitialAd ad;

    @Override
    public final void onAdLoaded(InterstitialAd loaded) {
        // A later load replaces the earlier ad reference.
        ad = loaded;
    }
}
