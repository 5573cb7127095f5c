/*
 * Shows short or long toasts on the application context; a null context shows nothing, and a null
 * message is shown as the text "null".
 */
package com.lanvezo.bingniaozf.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * Toast 工具
 */
public class TToast {

    public static void show(Context context, String msg) {
        show(context, msg, Toast.LENGTH_SHORT);
    }

    /**
     * duration 为 Toast.LENGTH_SHORT(0) 或 Toast.LENGTH_LONG(1)
     */
    public static void show(Context context, String msg, int duration) {
        if (context == null) {
            return;
        }
        Toast.makeText(context.getApplicationContext(), String.valueOf(msg), duration).show();
    }
}
