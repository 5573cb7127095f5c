package com.jaltano.sdk.utils;

import android.content.Context;

/**
 * Where the SDK keeps its contexts: the application, the activity that ran init and the one that
 * logs in.
 */
public class BnSdkStateManager {
    private static final BnSdkStateManager instance = new BnSdkStateManager();
    public Context appContext;
    public Context initContext;
    public Context loginContext;

    public static BnSdkStateManager getInstance() {
        return instance;
    }

    public void init(Context context) {
        appContext = context.getApplicationContext();
    }
}
