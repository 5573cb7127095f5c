/*
 * Stand-in for ByteDance ads' com.bytedance.sdk.openadsdk.TTRewardVideoAd (outside SDK; see TTAdSdk):
 * a loaded reward video. The stand-in's implementation, with the run's hooks, is StubRewardVideoAd.
 */
package com.bytedance.sdk.openadsdk;

import android.app.Activity;

public interface TTRewardVideoAd {

    void setRewardAdInteractionListener(RewardAdInteractionListener listener);

    void setDownloadListener(TTAppDownloadListener listener);

    void showRewardVideoAd(Activity activity);

    interface RewardAdInteractionListener {
        void onAdShow();

        void onAdVideoBarClick();

        void onAdClose();

        void onVideoComplete();

        void onVideoError();

        void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName);

        void onSkippedVideo();
    }
}
