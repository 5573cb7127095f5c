package com.jaltano.sdk.platform;

import android.app.Application;

import com.jaltano.sdk.utils.BnSdkStateManager;

/**
 * The base of a game's Application: hands the application context to the SDK at start, so the
 * manifest meta-data and toasts are there before the first activity.
 */
public class BN_Application extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        BnSdkStateManager.getInstance().init(this);
    }
}
