package com.google.android.gms.ads;

/**
 * Stand-in for the ads SDK's ad request; a() gives what InterstitialAd.loadAd hands to the SDK core.
 */
public class AdRequest {
    public AdRequest a() {
        return this;
    }
}
