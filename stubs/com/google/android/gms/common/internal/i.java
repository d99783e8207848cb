package com.google.android.gms.common.internal;

/**
 * Stand-in for the ads SDK's precondition checks.
 */
public final class i {
    /** Throws a NullPointerException with the message when the reference is null. */
    public static <T> T a(T reference, Object message) {
        if (reference == null) {
            throw new NullPointerException(String.valueOf(message));
        }
        return reference;
    }
}
