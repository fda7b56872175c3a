/*
 * Mutable holder giving shared access to one interstitial's load state; starts null.
 */
package interstitial;

import adstate.InterstitialState;

/**
 * Holds the interstitial load state (an adstate.InterstitialState).
 */
public final class InterstitialHolder {

    public InterstitialState state;
}
