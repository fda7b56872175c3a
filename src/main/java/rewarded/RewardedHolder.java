package rewarded;

import adstate.RewardedState;

/**
 * Holds the rewarded load state and what runs when a reward is earned, while owner is still set.
 */
public final class RewardedHolder {

    public final Object state = new RewardedState();

    public Runnable owner;

    public RewardedHolder(Runnable owner) {
        this.owner = owner;
    }
}
