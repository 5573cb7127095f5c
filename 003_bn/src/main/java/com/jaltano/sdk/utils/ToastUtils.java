/*
 * Shows short toasts, either on a given context or on the application context held by
 * BnSdkStateManager.
 */
package com.jaltano.sdk.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {
    public static void show(String msg) {
        Context context = BnSdkStateManager.getInstance().appContext;
        // Before that context is set, the message is dropped without a toast.
        if (context != null) {
            show(context, msg);
        }
    }

    public static void show(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    /** A title and the server's reason in one toast. */
    public static void showMix(String title, String msg) {
        // A null or blank reason leaves the title alone; otherwise title and reason are joined by
        // a colon.
        show(StringUtils.isEmpty(msg) ? title : title + ": " + msg);
    }
}
