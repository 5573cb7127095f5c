/*
 * Keeps the game's app, game and channel IDs and its version name, filled by init from the
 * manifest and the package manager. getSdkInfo hands out the one shared SdkInfo object, so a later
 * init changes what earlier callers hold.
 */
package com.jaltano.sdk.utils;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * The game's SDK IDs (manifest meta-data BN_APP_ID, BN_GAME_ID, BN_CHANNEL_ID) and version.
 */
public class SdkManager {
    private static final SdkManager instance = new SdkManager();
    private final SdkInfo sdkInfo = new SdkInfo();
    private String gameVersion = "";

    public static class SdkInfo {
        public String appId;
        public String gameId;
        public String channelId;
    }

    public static SdkManager getInstance() {
        return instance;
    }

    public void init(Context context) {
        // This must run first: ManifestUtils reads through the application context set here and
        // would give null IDs without it.
        BnSdkStateManager.getInstance().init(context);
        sdkInfo.appId = ManifestUtils.get("BN_APP_ID");
        sdkInfo.gameId = ManifestUtils.get("BN_GAME_ID");
        sdkInfo.channelId = ManifestUtils.get("BN_CHANNEL_ID");
        try {
            // versionName can itself be null when the manifest sets none; only a missing package
            // falls back to the empty string.
            gameVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            gameVersion = "";
        }
    }

    public SdkInfo getSdkInfo() {
        return sdkInfo;
    }

    public String getGameVersion() {
        return gameVersion;
    }
}
