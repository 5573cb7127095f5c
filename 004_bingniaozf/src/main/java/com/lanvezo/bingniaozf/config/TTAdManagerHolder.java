/*
 * Initialises the ad SDK once and hands out its TTAdManager. The SDK gets the app id and the app's
 * label as its name. init must run before get, which throws otherwise, and repeated init calls do
 * nothing.
 */
package com.lanvezo.bingniaozf.config;

import android.content.Context;

import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdSdk;

/**
 * 穿山甲广告 SDK 的初始化与 TTAdManager 持有
 */
public class TTAdManagerHolder {
    private static final String APP_ID = "YOUR_TT_APP_ID"; // 替换为自己的穿山甲AppID

    private static boolean sInit;

    public static TTAdManager get() {
        if (!sInit) {
            throw new RuntimeException("TTAdSdk is not init, please check.");
        }
        return TTAdSdk.getAdManager();
    }

    public static synchronized void init(Context context) {
        if (!sInit) {
            TTAdSdk.init(context, buildConfig(context));
            sInit = true;
        }
    }

    private static TTAdConfig buildConfig(Context context) {
        // The app name is the application label as loaded through the package manager.
        return new TTAdConfig.Builder()
                .appId(APP_ID)
                .appName(String.valueOf(context.getApplicationInfo().loadLabel(context.getPackageManager())))
                .build();
    }
}
