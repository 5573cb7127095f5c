/*
 * Part of the ByteDance ads stand-in (see TTAdSdk): the reward video the stand-in loads, with the
 * run's hooks. lastShown() is the ad last shown; finish() plays it to the end (onVideoComplete,
 * onRewardVerify(true, reward amount, reward name), onAdClose), skip() skips it (onSkippedVideo,
 * onAdClose). Each returns false when the ad is not playing. The ad downloads nothing, so its
 * download listener is dropped. Call on the main thread.
 */
package com.bytedance.sdk.openadsdk;

import android.app.Activity;

public final class StubRewardVideoAd implements TTRewardVideoAd {
    private static StubRewardVideoAd lastShown;

    private final AdSlot slot;
    private RewardAdInteractionListener listener;
    private boolean shown;
    private boolean playing;

    StubRewardVideoAd(AdSlot slot) {
        this.slot = slot;
    }

    @Override
    public void setRewardAdInteractionListener(RewardAdInteractionListener listener) {
        this.listener = listener;
    }

    @Override
    public void setDownloadListener(TTAppDownloadListener listener) {
    }

    @Override
    public void showRewardVideoAd(Activity activity) {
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

    public static StubRewardVideoAd lastShown() {
        return lastShown;
    }

    public boolean finish() {
        if (!playing) {
            return false;
        }
        playing = false;
        if (listener != null) {
            listener.onVideoComplete();
            listener.onRewardVerify(true, slot.getRewardAmount(), slot.getRewardName());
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
