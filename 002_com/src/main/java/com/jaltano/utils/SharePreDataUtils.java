/*
 * Wraps one private SharedPreferences file, named "plugin_" plus the given name, with typed
 * getters and setters. The constructor opens the file and keeps a single editor. If opening
 * throws, both fields stay null, every setter does nothing, and every getter returns its default
 * of "", 0 or false. Each setter commits synchronously, so the value is written before it returns.
 */
package com.jaltano.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.jaltano.payplugin.PluginLog;

/** 本地数据管理 */
public class SharePreDataUtils {

    private String fileName = "";
    private SharedPreferences.Editor editor;

    public SharePreDataUtils(Context context, String fileNameStr) {
        this.fileName = "fx_" + fileNameStr;
        getSharepreference(context, fileNameStr);
    }

    private SharedPreferences mSharedPreferences = null;

    private void getSharepreference(Context context, String fileNameStr) {
        PluginLog.show("SharePreDataUtils", "getSharepreference");
        try {
            mSharedPreferences = context.getSharedPreferences("plugin_" + fileNameStr,
                    Context.MODE_PRIVATE);
            // This one editor is reused by every setter for the object's lifetime; apply here has
            // no pending change to write.
            editor = mSharedPreferences.edit();
            editor.apply();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public void putString(String key, String value) {
        if (editor == null) return;
        PluginLog.show("SharePreDataUtils", "save data");
        editor.putString(key, value);
        // commit blocks until the write finishes and returns whether it succeeded; that result is
        // discarded here.
        editor.commit();
    }


    public String getString(String key) {
        if (mSharedPreferences == null) return "";
        String value = mSharedPreferences.getString(key, "");
        PluginLog.show("SharePreDataUtils", "get data");
        return value;
    }

    public void putInt(String key, int value) {
        if (editor == null) return;
        editor.putInt(key, value);
        editor.commit();
    }


    public int getInt(String key) {
        if (mSharedPreferences == null) return 0;
        return mSharedPreferences.getInt(key, 0);
    }


    public void putBoolean(String key, boolean value) {
        if (editor == null) return;
        editor.putBoolean(key, value);
        editor.commit();
    }


    public boolean getBoolean(String key) {
        if (mSharedPreferences == null) return false;
        return mSharedPreferences.getBoolean(key, false);
    }

    public void putLong(String key, long value) {
        if (editor == null) return;
        editor.putLong(key, value);
        editor.commit();
    }


    public long getLong(String key) {
        if (mSharedPreferences == null) return 0;
        return mSharedPreferences.getLong(key, 0);
    }

    /**
     * Same lookup as getString but without logging; a missing key gives "".
     */
    public String getObject(String key) {
        if (mSharedPreferences == null) return "";
        return mSharedPreferences.getString(key, "");
    }


    public void remove(String key) {
        if (editor == null) return;
        PluginLog.show("SharePreDataUtils", "delete data");
        editor.remove(key);
        editor.commit();
    }

    /**
     * Unlike remove, the key stays stored with value "", which getString returns exactly as it
     * would for a missing key.
     */
    public void deleteKey(String key) {
        putString(key, "");
    }
}
