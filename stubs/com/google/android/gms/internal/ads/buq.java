package com.google.android.gms.internal.ads;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.reward.AdMetadataListener;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

/**
 * Stand-in for the ads SDK core behind the facade com.google.android.gms.ads.InterstitialAd. No ad
 * service is reached: it keeps what it is handed, shows nothing and answers a() with its Bundle of
 * ad metadata.
 */
public class buq {
    public final Context context;
    public final Bundle adMetadata = new Bundle();
    public AdListener adListener;
    public brj adClickListener;
    public AdRequest adRequest;
    public AdMetadataListener adMetadataListener;
    public RewardedVideoAdListener rewardedVideoAdListener;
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

    public void a(AdListener adListener) {
        this.adListener = adListener;
    }

    public void a(brj adClickListener) {
        this.adClickListener = adClickListener;
    }

    public void a(AdRequest adRequest) {
        this.adRequest = adRequest;
    }

    public void a(AdMetadataListener adMetadataListener) {
        this.adMetadataListener = adMetadataListener;
    }

    public void a(RewardedVideoAdListener rewardedVideoAdListener) {
        this.rewardedVideoAdListener = rewardedVideoAdListener;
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
