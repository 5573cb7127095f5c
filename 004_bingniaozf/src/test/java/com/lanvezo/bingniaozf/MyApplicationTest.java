/*
 * Checks that starting the app under Robolectric creates MyApplication, writes MultiDex log lines
 * and sets up the ad SDK well enough that a full-screen video load succeeds. The load's callback
 * stores the ad in a field, which is asserted only after the main looper has run its queued work.
 */
package com.lanvezo.bingniaozf;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.lanvezo.bingniaozf.config.TTAdManagerHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** MyApplication: MultiDex and the ad SDK are set up when the app starts. */
@RunWith(RobolectricTestRunner.class)
public class MyApplicationTest {
    /**
     * Set only by the load callback. It stays null when the load ends in onError, so the final
     * assertion fails then.
     */
    private TTFullScreenVideoAd loaded;

    @Test
    public void startSetsUpMultiDexAndTheAdSdk() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof MyApplication);
        assertFalse(ShadowLog.getLogsForTag("MultiDex").isEmpty());
        TTAdManagerHolder.get().createAdNative(app).loadFullScreenVideoAd(
                new AdSlot.Builder().setCodeId("fullscreen_vertical_01").build(),
                new TTAdNative.FullScreenVideoAdListener() {
                    @Override
                    public void onError(int code, String message) {
                    }

                    @Override
                    public void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad) {
                        loaded = ad;
                    }

                    @Override
                    public void onFullScreenVideoCached() {
                    }
                });
        // The load answers through a post to the main looper, not inline. Without idling, the
        // callback has not run yet and loaded is still null.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(loaded);
    }
}
