package com.google.android.gms.ads;

/**
 * Stand-in for the ads SDK's ad request; a() gives what the facade h hands to the SDK core.
 */
public class c_2 {
    public c_2 a() {
        return this;
    }
}
