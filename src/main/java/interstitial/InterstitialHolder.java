package interstitial;

/**
 * Holds the interstitial load state (an adstate.InterstitialState).
 */
public final class InterstitialHolder {

    public Object state;
}
