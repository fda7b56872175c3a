/*
 * Dispatches one of two callbacks by mode. Mode 3 asks the Test owner to load its next ad, and any
 * other mode runs the RewardedHolder owner's current rewardAction. The owner is cast on each run,
 * so it must match the mode.
 */
package actions;

import rewardedad.RewardedAd;
import com.valviRel.calculate.Test;

import rewarded.RewardedHolder;

/**
 * Mode 3: the test preloads its next ad. Mode 5: a reward was earned; runs the holder's rewardAction
 * when it is still set.
 */
public final class CallbackAction implements Runnable, RewardedAd.RewardListener {

    public final Object owner;
    public final int mode;

    public CallbackAction(Object owner, int mode) {
        this.owner = owner;
        this.mode = mode;
    }

    @Override
    public final void run() {
        if (mode == 3) {
            ((Test) owner).maybeLoadAd();
        } else {
            // The action is read at run time, so setting rewardAction to null before the reward
            // arrives turns the reward into a no-op.
            Runnable action = ((RewardedHolder) owner).rewardAction;
            if (action != null) {
                action.run();
            }
        }
    }

    @Override
    public final void onUserEarnedReward() {
        run();
    }
}
