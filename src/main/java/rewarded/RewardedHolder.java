/*
 * Pairs a rewarded ad's load state, created with the holder, with a replaceable action that
 * CallbackAction runs on reward.
 */
package rewarded;

import adstate.RewardedState;

/**
 * Holds the rewarded load state and what runs when a reward is earned, while rewardAction is still
 * set.
 */
public final class RewardedHolder {

    public final RewardedState state = new RewardedState();

    /**
     * Setting this to null cancels the reward, since CallbackAction checks it at reward time.
     */
    public Runnable rewardAction;

    public RewardedHolder(Runnable rewardAction) {
        this.rewardAction = rewardAction;
    }
}
