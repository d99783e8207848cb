package com.google.android.gms.internal.ads;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.ads.a_2;
import com.google.android.gms.ads.c_2;
import com.google.android.gms.ads.reward.c;

/**
 * Stand-in for the ads SDK core behind the interstitial facade com.google.android.gms.ads.h. No ad
 * service is reached: it keeps what it is handed, shows nothing and answers a() with its Bundle of
 * ad metadata.
 */
public class buq {
    public final Context context;
    public final Bundle adMetadata = new Bundle();
    public a_2 adListener;
    public brj adClickListener;
    public c_2 adRequest;
    public com.google.android.gms.ads.reward.a_2 rewardedAdListener;
    public c rewardListener;
    public String adUnitId;
    public boolean immersiveMode;
    public boolean manualImpressions;

    public buq(Context context) {
        this.context = context;
    }

    public Bundle a() {
        return adMetadata;
    }

    /** Shows the ad: there is none to show here. */
    public void b() {
    }

    public void a(a_2 adListener) {
        this.adListener = adListener;
    }

    public void a(brj adClickListener) {
        this.adClickListener = adClickListener;
    }

    public void a(c_2 adRequest) {
        this.adRequest = adRequest;
    }

    public void a(com.google.android.gms.ads.reward.a_2 rewardedAdListener) {
        this.rewardedAdListener = rewardedAdListener;
    }

    public void a(c rewardListener) {
        this.rewardListener = rewardListener;
    }

    public void a(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void a(boolean immersiveMode) {
        this.immersiveMode = immersiveMode;
    }

    public void b(boolean manualImpressions) {
        this.manualImpressions = manualImpressions;
    }
}
