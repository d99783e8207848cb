/*
 * Wraps one core object per instance and passes every setter, load, show and metadata call to it
 * unchanged; the wrapper holds only that reference. The one step with its own logic is
 * setAdListener, which may register the same listener in two roles.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.ads.reward.AdMetadataListener;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.internal.ads.brj;
import com.google.android.gms.internal.ads.buq;

/**
 * Every call is forwarded to the one buq built from the constructor's context.
 */
public final class InterstitialAd {
    private final buq core;

    public InterstitialAd(Context context) {
        core = new buq(context);
        Preconditions.checkNotNull(context, "Context cannot be null");
    }

    public final void show() {
        core.b();
    }

    /**
     * The listener always reaches buq; it is also registered as a brj only when it implements brj,
     * and null clears that registration too.
     */
    public final void setAdListener(AdListener adListener) {
        core.a(adListener);
        // A listener that is also a brj keeps this second registration until null is passed. A
        // later plain AdListener replaces only the first registration, as the test checks.
        if (adListener != null && (adListener instanceof brj)) {
            core.a((brj) adListener);
        } else if (adListener == null) {
            core.a((brj) null);
        }
    }

    public final void loadAd(AdRequest adRequest) {
        // The request is converted by its a() first, so a null request fails here before the core
        // is reached.
        core.a(adRequest.a());
    }

    public final void setAdMetadataListener(AdMetadataListener adMetadataListener) {
        core.a(adMetadataListener);
    }

    public final void setRewardedVideoAdListener(RewardedVideoAdListener rewardedVideoAdListener) {
        core.a(rewardedVideoAdListener);
    }

    public final void setAdUnitId(String adUnitId) {
        core.a(adUnitId);
    }

    public final void setImmersiveMode(boolean immersiveMode) {
        core.a(immersiveMode);
    }

    public final Bundle getAdMetadata() {
        return core.a();
    }

    public final void b(boolean manualImpressions) {
        core.b(manualImpressions);
    }
}
