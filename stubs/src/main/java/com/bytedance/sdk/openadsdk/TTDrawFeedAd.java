/*
 * Stand-in for ByteDance ads' com.bytedance.sdk.openadsdk.TTDrawFeedAd (outside SDK; see TTAdSdk):
 * a loaded native vertical ("draw") video the app places in its own layout. The stand-in's
 * implementation, its loading and the run's hooks are in StubDrawFeedAd. The real SDK nests
 * DrawFeedAdListener in TTAdNative and loads with TTAdNative.loadDrawFeedAd; here both sit beside
 * this interface (StubDrawFeedAd.load) so that TTAdNative stays as it is.
 */
package com.bytedance.sdk.openadsdk;

import android.view.View;

import java.util.List;

public interface TTDrawFeedAd {

    /** The video's view; it starts playing once it is on screen (attached to a window). */
    View getAdView();

    void setVideoAdListener(VideoAdListener listener);

    interface VideoAdListener {
        void onVideoAdStartPlay(TTDrawFeedAd ad);

        void onVideoError(int errorCode, int extraCode);

        void onVideoAdComplete(TTDrawFeedAd ad);
    }

    interface DrawFeedAdListener {
        void onError(int code, String message);

        void onDrawFeedAdLoad(List<TTDrawFeedAd> ads);
    }
}
