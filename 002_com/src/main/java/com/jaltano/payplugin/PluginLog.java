/*
 * Writes verbose logs under one shared tag, prefixed by the caller's bracketed tag.
 */
package com.jaltano.payplugin;

import android.util.Log;

public class PluginLog {
    public static void show(String tag, String content){
        Log.v("BN_PLUGIN", "[" + tag + "] " + content);
    }
}
