package com.google.android.gms.ads;

/**
 * Stand-in for the ads SDK's ad listener, handed to InterstitialAd.setAdListener.
 */
public abstract class AdListener {
}
