package com.google.android.gms.internal.ads;

/**
 * Stand-in for the ads SDK's ad click listener, which an ad listener may also implement.
 */
public interface brj {
}
