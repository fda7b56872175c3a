// Stand-in for the consent service's information update: it answers "no consent form needed, ads
// allowed" and calls the success listener on the main thread.
package consent;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;


public final class UpdateTask implements Runnable {

    public interface SuccessListener {
        void onConsentInfoUpdateSuccess();
    }

    public interface FailureListener {
        void onConsentInfoUpdateFailure(String message);
    }

    public final ConsentRegistry registry;
    public final SuccessListener success;

    public UpdateTask(ConsentRegistry registry, Activity activity, ConsentParams params, SuccessListener success, FailureListener failure, int mode) {
        this.registry = registry;
        this.success = success;
    }

    @Override
    public void run() {
        synchronized (registry.state.lock) {
            registry.state.adsAllowed = true;
        }
        new Handler(Looper.getMainLooper()).post(success::onConsentInfoUpdateSuccess);
    }
}
