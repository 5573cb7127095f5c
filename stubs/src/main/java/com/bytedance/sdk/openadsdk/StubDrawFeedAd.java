/*
 * Part of the ByteDance ads stand-in (see TTAdSdk): the native vertical video (TTDrawFeedAd) that
 * TTAdNative.loadDrawFeedAd hands out, with the run's hooks. Nothing is fetched or played.
 *
 * - The ad's view starts "playing" when it is attached to a window (onVideoAdStartPlay).
 * - Taking the view off the window (its activity closed) stops it; it then never completes.
 * Run hook (main thread), on the ad last started: StubDrawFeedAd.lastShown(); finish() plays it to
 * the end (onVideoAdComplete); it returns false (and calls nothing) when the ad is not playing.
 */
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

public final class StubDrawFeedAd implements TTDrawFeedAd {
    private static StubDrawFeedAd lastShown;

    private final Context context;
    private VideoAdListener listener;
    private View view;
    private boolean started;
    private boolean playing;

    StubDrawFeedAd(Context context) {
        this.context = context;
    }

    @Override
    public View getAdView() {
        if (view == null) {
            view = new FrameLayout(context);
            view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                    start();
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                    playing = false;
                }
            });
        }
        return view;
    }

    @Override
    public void setVideoAdListener(VideoAdListener listener) {
        this.listener = listener;
    }

    private void start() {
        if (started) {
            return;
        }
        started = true;
        playing = true;
        lastShown = this;
        if (listener != null) {
            listener.onVideoAdStartPlay(this);
        }
    }

    // ---- run hooks ----

    public static StubDrawFeedAd lastShown() {
        return lastShown;
    }

    public boolean finish() {
        if (!playing) {
            return false;
        }
        playing = false;
        if (listener != null) {
            listener.onVideoAdComplete(this);
        }
        return true;
    }
}
