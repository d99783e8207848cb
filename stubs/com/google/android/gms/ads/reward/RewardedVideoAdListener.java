package com.google.android.gms.ads.reward;

/**
 * Stand-in for the ads SDK's rewarded video ad listener.
 */
public interface RewardedVideoAdListener {
}
