package com.google.android.gms.ads;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.ads.reward.c;
import com.google.android.gms.internal.ads.brj;
import com.google.android.gms.internal.ads.buq;

/**
 * Every call is forwarded to the one buq built from the constructor's context.
 */
public final class h {
    private final buq a;

    public h(Context context) {
        a = new buq(context);
        com.google.android.gms.common.internal.i.a(context, "Context cannot be null");
    }

    public final void a() {
        a.b();
    }

    /**
     * The listener always reaches buq; it is also registered as a brj only when it implements brj,
     * and null clears that registration too.
     */
    public final void a(a_2 adListener) {
        a.a(adListener);
        if (adListener != null && (adListener instanceof brj)) {
            a.a((brj) adListener);
        } else if (adListener == null) {
            a.a((brj) null);
        }
    }

    public final void a(c_2 appEventListener) {
        a.a(appEventListener.a());
    }

    public final void a(com.google.android.gms.ads.reward.a_2 adListener) {
        a.a(adListener);
    }

    public final void a(c rewardListener) {
        a.a(rewardListener);
    }

    public final void a(String adUnitId) {
        a.a(adUnitId);
    }

    public final void a(boolean immersiveMode) {
        a.a(immersiveMode);
    }

    public final Bundle b() {
        return a.a();
    }

    public final void b(boolean manualImpressions) {
        a.b(manualImpressions);
    }
}
