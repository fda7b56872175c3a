/*
 * Success handler for the consent update: records in Utils' static flags that consent was
 * requested and is ready, and turns ads on when the consent state permits.
 */
package ads;

import android.app.Activity;

import common.Utils;
import consent.ConsentState;
import consent.UpdateTask;

/**
 * The consent update succeeded: ads are enabled when the consent state allows requesting them.
 */
public final class ConsentListener implements UpdateTask.SuccessListener {

    public final ConsentState consentState;
    public final Activity activity;

    public ConsentListener(ConsentState consentState, Activity activity) {
        this.consentState = consentState;
        this.activity = activity;
    }

    @Override
    public final void onConsentInfoUpdateSuccess() {
        Utils.consentRequested = true;
        Utils.consentReady = true;
        // Ads are only ever switched on here; a refusal leaves adsEnabled at whatever it was
        // before.
        if (consentState.canRequestAds()) {
            Utils.adsEnabled = true;
        }
    }
}
