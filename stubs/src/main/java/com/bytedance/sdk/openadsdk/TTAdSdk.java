/*
 * Stand-in for ByteDance's ad SDK entry point com.bytedance.sdk.openadsdk.TTAdSdk (outside SDK, not
 * served by any registry). The real SDK fetches video ads from ByteDance and plays them in its own
 * activity; this stand-in fetches nothing and plays nothing, and lets the run decide how each shown
 * ad ends.
 *
 * Rules:
 * - TTAdSdk.init(context, config) must come first, with a non-empty app id; getAdManager() is the
 *   manager (the same one before init, but its loads then fail).
 * - loadRewardVideoAd / loadFullScreenVideoAd answer on the main thread: onError(4000, ...) before
 *   init, onError(40006, ...) for an empty code id, otherwise onRewardVideoAdLoad(ad) then
 *   onRewardVideoCached() (resp. onFullScreenVideoAdLoad(ad), onFullScreenVideoCached()).
 *   loadDrawFeedAd answers the same way with onDrawFeedAdLoad(one StubDrawFeedAd, its view made with
 *   the context given to createAdNative).
 * - showRewardVideoAd/showFullScreenVideoAd(activity) calls onAdShow and leaves the ad "playing";
 *   an ad shows once.
 *
 * Run hooks (main thread), on the ad last shown:
 * - StubRewardVideoAd.lastShown(): finish() → onVideoComplete, onRewardVerify(true, slot's reward
 *   amount, slot's reward name), onAdClose; skip() → onSkippedVideo, onAdClose.
 * - StubFullScreenVideoAd.lastShown(): finish() → onVideoComplete, onAdClose; skip() → onSkippedVideo,
 *   onAdClose.
 * - StubDrawFeedAd.lastShown(): finish() → onVideoAdComplete.
 * Each returns false (and calls nothing) when that ad is not playing.
 */
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public final class TTAdSdk {
    static final int ERROR_NOT_INIT = 4000;
    static final int ERROR_CODE_ID = 40006;

    private static volatile TTAdConfig config;
    private static final TTAdManager MANAGER = new Manager();

    private TTAdSdk() {
    }

    public static TTAdManager init(Context context, TTAdConfig adConfig) {
        if (adConfig != null && adConfig.getAppId() != null && !adConfig.getAppId().isEmpty()) {
            config = adConfig;
        }
        return MANAGER;
    }

    public static TTAdManager getAdManager() {
        return MANAGER;
    }

    private static final class Manager implements TTAdManager {
        @Override
        public void requestPermissionIfNecessary(Context context) {
        }

        @Override
        public TTAdNative createAdNative(Context context) {
            return new AdNative(context);
        }
    }

    private static final class AdNative implements TTAdNative {
        private final Context context;

        AdNative(Context context) {
            this.context = context;
        }

        /** The error code for this request, or 0 when it can be served. */
        private static int refusal(AdSlot adSlot) {
            if (config == null) {
                return ERROR_NOT_INIT;
            }
            if (adSlot == null || adSlot.getCodeId() == null || adSlot.getCodeId().isEmpty()) {
                return ERROR_CODE_ID;
            }
            return 0;
        }

        private static String message(int code) {
            return code == ERROR_NOT_INIT ? "sdk not initialized" : "code id is empty";
        }

        @Override
        public void loadRewardVideoAd(final AdSlot adSlot, final RewardVideoAdListener listener) {
            final int code = refusal(adSlot);
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (code != 0) {
                        listener.onError(code, message(code));
                        return;
                    }
                    listener.onRewardVideoAdLoad(new StubRewardVideoAd(adSlot));
                    listener.onRewardVideoCached();
                }
            });
        }

        @Override
        public void loadFullScreenVideoAd(final AdSlot adSlot, final FullScreenVideoAdListener listener) {
            final int code = refusal(adSlot);
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (code != 0) {
                        listener.onError(code, message(code));
                        return;
                    }
                    listener.onFullScreenVideoAdLoad(new StubFullScreenVideoAd());
                    listener.onFullScreenVideoCached();
                }
            });
        }

        @Override
        public void loadDrawFeedAd(final AdSlot adSlot, final DrawFeedAdListener listener) {
            final int code = refusal(adSlot);
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (code != 0) {
                        listener.onError(code, message(code));
                        return;
                    }
                    List<TTDrawFeedAd> ads = new ArrayList<>();
                    ads.add(new StubDrawFeedAd(context));
                    listener.onDrawFeedAdLoad(ads);
                }
            });
        }
    }
}
