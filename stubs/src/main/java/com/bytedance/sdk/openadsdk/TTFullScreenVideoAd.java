/*
 * Stand-in for ByteDance ads' com.bytedance.sdk.openadsdk.TTFullScreenVideoAd (outside SDK; see
 * TTAdSdk): a loaded full-screen video. The stand-in's implementation, with the run's hooks, is
 * StubFullScreenVideoAd.
 */
package com.bytedance.sdk.openadsdk;

import android.app.Activity;

public interface TTFullScreenVideoAd {

    void setFullScreenVideoAdInteractionListener(FullScreenVideoAdInteractionListener listener);

    void showFullScreenVideoAd(Activity activity);

    interface FullScreenVideoAdInteractionListener {
        void onAdShow();

        void onAdVideoBarClick();

        void onAdClose();

        void onVideoComplete();

        void onSkippedVideo();
    }
}
