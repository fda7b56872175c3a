/*
 * Same pattern for rewarded ads: the load callback stores the newest loaded ad in ad.
 */
package adstate;

import rewardedad.RewardedAd;

/**
 * Keeps the loaded rewarded ad until it is shown.
 */
public final class RewardedState implements RewardedAd.LoadListener {

    public RewardedAd ad;

    @Override
    public final void onAdLoaded(RewardedAd loaded) {
        ad = loaded;
    }
}
