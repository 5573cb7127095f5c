/*
 * Keeps string key-value pairs in the private "mini_data" preferences file through static state
 * shared by all callers. putString and getString call init when the editor is null, so either can
 * come first; remove relies on an earlier call having set the editor. Each failure is caught and
 * printed, and getString then returns an empty string.
 */
package com.jaltano.payplugin;

import android.content.Context;
import android.content.SharedPreferences;

public class SharePreUtils {
    private static boolean isInit;
    private static SharedPreferences mSharedPreferences;
    private static SharedPreferences.Editor editor;

    public static void init(Context context) {
        try {
            mSharedPreferences = context.getSharedPreferences("mini_data", Context.MODE_PRIVATE);
            editor = mSharedPreferences.edit();
            editor.apply();
            isInit = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void putString(Context context, String key, String value) {
        try {
            if (editor == null) {
                init(context);
            }
            editor.putString(key, value);
            // commit writes synchronously, so the value is stored before putString returns.
            editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static String getString(Context context, String key) {
        try {
            if (editor == null) {
                init(context);
            }
            return mSharedPreferences.getString(key, "");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public static void remove(String key) {
        try {
            editor.remove(key);
            editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
