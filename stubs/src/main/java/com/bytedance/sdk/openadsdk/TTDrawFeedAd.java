/*
 * Stand-in for ByteDance ads' com.bytedance.sdk.openadsdk.TTDrawFeedAd (outside SDK; see TTAdSdk):
 * a loaded native vertical ("draw") video the app places in its own layout. The stand-in's
 * implementation and the run's hooks are in StubDrawFeedAd; it is loaded with
 * TTAdNative.loadDrawFeedAd.
 */
package com.bytedance.sdk.openadsdk;

import android.view.View;

public interface TTDrawFeedAd {

    /** The video's view; it starts playing once it is on screen (attached to a window). */
    View getAdView();

    void setVideoAdListener(VideoAdListener listener);

    interface VideoAdListener {
        void onVideoAdStartPlay(TTDrawFeedAd ad);

        void onVideoError(int errorCode, int extraCode);

        void onVideoAdComplete(TTDrawFeedAd ad);
    }
}
