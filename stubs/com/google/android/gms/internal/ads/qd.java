// Stand-in for the ad service's rewarded ad: a() loads one and hands it back at once, b() shows it,
// which displays nothing and earns no reward.
package com.google.android.gms.internal.ads;

import android.app.Activity;
import android.content.Context;

import adload.AdLoadCallback;

public final class qd {

    public interface LoadListener {
        void onAdLoaded(qd ad);
    }

    public interface RewardListener {
        void onUserEarnedReward();
    }

    public static void a(Context context, String adUnitId, AdLoadCallback request, LoadListener listener) {
        listener.onAdLoaded(new qd());
    }

    public void b(Activity activity, RewardListener listener) {
    }
}
