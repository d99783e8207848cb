/*
 * Builds an InterstitialAd under Robolectric and reads its private core by reflection. It then
 * checks the fields the core records after each forwarded call: both listener roles, their
 * clearing by null, and that the last immersive mode value wins.
 */
package com.google.android.gms.ads;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.google.android.gms.internal.ads.brj;
import com.google.android.gms.internal.ads.buq;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class InterstitialAdTest {
    /**
     * Both an AdListener and a brj, so setAdListener registers it in both roles.
     */
    static class ClickListener extends AdListener implements brj {
    }

    @Test
    public void forwardsListenersAndImmersiveModeToTheCore() {
        InterstitialAd ad = new InterstitialAd(RuntimeEnvironment.getApplication());
        buq core = ReflectionHelpers.getField(ad, "core");
        ClickListener clickListener = new ClickListener();
        AdListener plainListener = new AdListener() {
        };

        ad.setAdListener(clickListener);
        assertSame(clickListener, core.adClickListener);
        ad.setAdListener(plainListener);
        assertSame(plainListener, core.adListener);
        assertSame(clickListener, core.adClickListener);
        ad.setAdListener(null);
        assertNull(core.adListener);
        assertNull(core.adClickListener);

        // Setting true then false checks that the later call overwrites the earlier one.
        ad.setImmersiveMode(true);
        ad.setImmersiveMode(false);
        assertFalse(core.immersiveMode);
    }
}
