package com.google.android.gms.ads.d;

/**
 * Seven consecutive int constants, each one above the last.
 */
public final class a_2 {

    public static final class a_3 {
        public static final int s1 = 2131492935;
        public static final int s2 = 2131492936;
        public static final int s3 = 2131492937;
        public static final int s4 = 2131492938;
        public static final int s5 = 2131492939;
        public static final int s6 = 2131492940;
        public static final int s7 = 2131492941;
    }
}
