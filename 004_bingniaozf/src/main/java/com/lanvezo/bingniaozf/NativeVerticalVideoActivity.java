/*
 * Shows one vertical draw-feed video ad full screen and reports the outcome to the game as
 * "adover" with "success" or "error", through the static nativeAndroid bridge. onCreate reads the
 * ad code id from the AD_NATIVE_VIDEO_ID meta-data and loads the ad, and the load and video
 * callbacks report and finish. adOver reports at most once per Activity. The "error" sent from
 * onDestroy therefore only reaches the game when nothing was reported before, such as when the
 * player closes the screen mid-video.
 */
package com.lanvezo.bingniaozf;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTDrawFeedAd;
import com.lanvezo.bingniaozf.config.TTAdManagerHolder;
import com.lanvezo.bingniaozf.utils.TToast;

import org.egret.egretnativeandroid.EgretNativeAndroid;

import java.util.List;

/**
 * 原生竖版视频广告：播放完成通知游戏 adover success，出错或中途关闭通知 adover error
 */
public class NativeVerticalVideoActivity extends Activity {
    /**
     * Public and static, and not assigned in this class; while it is null the result goes nowhere.
     */
    public static EgretNativeAndroid nativeAndroid;

    private FrameLayout mContainer;
    /**
     * Set on the first adOver call so that later results never reach the game.
     */
    private boolean mAdOver = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_native_vertical_video);
        mContainer = findViewById(R.id.native_video_container);
        findViewById(R.id.native_video_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // Stays empty when the meta-data key is missing or the package lookup fails, and the load
        // is still attempted with that id.
        String codeId = "";
        try {
            ApplicationInfo appInfo = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            if (appInfo.metaData != null && appInfo.metaData.get("AD_NATIVE_VIDEO_ID") != null) {
                codeId = appInfo.metaData.get("AD_NATIVE_VIDEO_ID").toString();
            }
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        loadAd(codeId);
    }

    private void loadAd(String codeId) {
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(codeId)
                .setSupportDeepLink(true)
                .setImageAcceptedSize(1080, 1920)
                .setOrientation(TTAdConstant.VERTICAL)
                .build();
        TTAdNative adNative = TTAdManagerHolder.get().createAdNative(this);
        adNative.loadDrawFeedAd(adSlot, new TTAdNative.DrawFeedAdListener() {
            @Override
            public void onError(int code, String message) {
                TToast.show(NativeVerticalVideoActivity.this, message);
                adOver("error");
                finish();
            }

            @Override
            public void onDrawFeedAdLoad(List<TTDrawFeedAd> ads) {
                // A load that arrives after the screen began closing, or that has no ads, counts
                // as an error; only the first ad of the list is shown.
                if (isFinishing() || ads == null || ads.isEmpty()) {
                    adOver("error");
                    finish();
                    return;
                }
                TTDrawFeedAd ad = ads.get(0);
                ad.setVideoAdListener(new TTDrawFeedAd.VideoAdListener() {
                    @Override
                    public void onVideoAdStartPlay(TTDrawFeedAd ad) {
                    }

                    @Override
                    public void onVideoError(int errorCode, int extraCode) {
                        adOver("error");
                        finish();
                    }

                    @Override
                    public void onVideoAdComplete(TTDrawFeedAd ad) {
                        adOver("success");
                        finish();
                    }
                });
                mContainer.addView(ad.getAdView(), new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            }
        });
    }

    /** 只通知游戏一次 */
    private void adOver(String result) {
        // Finishing after a success still runs onDestroy, which calls adOver("error"); this check
        // keeps that call from overriding the success.
        if (mAdOver) {
            return;
        }
        mAdOver = true;
        if (nativeAndroid != null) {
            nativeAndroid.callExternalInterface("adover", result);
        }
    }

    @Override
    protected void onDestroy() {
        // 视频未播完就关闭，视为跳过
        adOver("error");
        super.onDestroy();
    }
}
