package com.google.android.gms.ads.reward;

/**
 * Stand-in for the ads SDK's ad metadata listener.
 */
public interface AdMetadataListener {
}
