package com.google.android.gms.ads;

/**
 * Stand-in for the ads SDK's ad listener, handed to the interstitial facade h.
 */
public abstract class a_2 {
}
