// Stand-in for the ad service's rewarded ad: load() hands one back at once, show() shows it,
// which displays nothing and earns no reward.
package rewardedad;

import android.app.Activity;
import android.content.Context;

import adrequest.AdRequest;

public final class RewardedAd {

    public interface LoadListener {
        void onAdLoaded(RewardedAd ad);
    }

    public interface RewardListener {
        void onUserEarnedReward();
    }

    public static void load(Context context, String adUnitId, AdRequest request, LoadListener listener) {
        listener.onAdLoaded(new RewardedAd());
    }

    public void show(Activity activity, RewardListener listener) {
    }
}
