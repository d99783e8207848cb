package com.google.android.gms.ads.impl;

/**
 * The ads SDK's string resource ids, s1 to s7.
 */
public final class R {

    public static final class string {
        public static final int s1 = 2131492935;
        public static final int s2 = 2131492936;
        public static final int s3 = 2131492937;
        public static final int s4 = 2131492938;
        public static final int s5 = 2131492939;
        public static final int s6 = 2131492940;
        public static final int s7 = 2131492941;
    }
}
