/*
 * Part of the ByteDance ads stand-in (see TTAdSdk): the full-screen video the stand-in loads, with
 * the run's hooks. lastShown() is the ad last shown; finish() plays it to the end (onVideoComplete,
 * onAdClose), skip() skips it (onSkippedVideo, onAdClose). Each returns false when the ad is not
 * playing. Call on the main thread.
 */
package com.bytedance.sdk.openadsdk;

import android.app.Activity;

public final class StubFullScreenVideoAd implements TTFullScreenVideoAd {
    private static StubFullScreenVideoAd lastShown;

    private FullScreenVideoAdInteractionListener listener;
    private boolean shown;
    private boolean playing;

    StubFullScreenVideoAd() {
    }

    @Override
    public void setFullScreenVideoAdInteractionListener(FullScreenVideoAdInteractionListener listener) {
        this.listener = listener;
    }

    @Override
    public void showFullScreenVideoAd(Activity activity) {
        if (shown) {
            return;
        }
        shown = true;
        playing = true;
        lastShown = this;
        if (listener != null) {
            listener.onAdShow();
        }
    }

    // ---- run hooks ----

    public static StubFullScreenVideoAd lastShown() {
        return lastShown;
    }

    public boolean finish() {
        if (!playing) {
            return false;
        }
        playing = false;
        if (listener != null) {
            listener.onVideoComplete();
            listener.onAdClose();
        }
        return true;
    }

    public boolean skip() {
        if (!playing) {
            return false;
        }
        playing = false;
        if (listener != null) {
            listener.onSkippedVideo();
            listener.onAdClose();
        }
        return true;
    }
}
