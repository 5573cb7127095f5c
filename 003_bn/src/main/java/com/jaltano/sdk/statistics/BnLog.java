/*
 * Writes SDK log lines under one shared tag, with the caller's tag as a prefix, so all SDK output
 * can be filtered together.
 */
package com.jaltano.sdk.statistics;

import android.util.Log;

public class BnLog {
    private static final String TAG = "BnSdk";

    public static void d(String tag, String msg) {
        Log.d(TAG, tag + ": " + msg);
    }

    public static void w(String tag, String msg) {
        Log.w(TAG, tag + ": " + msg);
    }

    public static void catchLog(Throwable e) {
        Log.e(TAG, "caught", e);
    }
}
