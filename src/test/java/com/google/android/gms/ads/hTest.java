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
public class hTest {
    static class ClickListener extends a_2 implements brj {
    }

    @Test
    public void forwardsListenersAndImmersiveModeToTheCore() {
        h ad = new h(RuntimeEnvironment.getApplication());
        buq core = ReflectionHelpers.getField(ad, "a");
        ClickListener clickListener = new ClickListener();
        a_2 plainListener = new a_2() {
        };

        ad.a(clickListener);
        assertSame(clickListener, core.adClickListener);
        ad.a(plainListener);
        assertSame(plainListener, core.adListener);
        assertSame(clickListener, core.adClickListener);
        ad.a((a_2) null);
        assertNull(core.adListener);
        assertNull(core.adClickListener);

        ad.a(true);
        ad.a(false);
        assertFalse(core.immersiveMode);
    }
}
