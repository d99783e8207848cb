package com.google.android.gms.ads.reward;

/**
 * Stand-in for the ads SDK's rewarded ad listener.
 */
public interface a_2 {
}
