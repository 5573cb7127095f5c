/*
 * Reads one meta-data entry from the host app's manifest through the application context that
 * BnSdkStateManager holds.
 */
package com.jaltano.sdk.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class ManifestUtils {
    /** A meta-data value of the host app's manifest as text; null when missing. */
    public static String get(String key) {
        Context context = BnSdkStateManager.getInstance().appContext;
        // Until SdkManager or YH_Common.onCreate has set that context, every key reads as null.
        if (context == null) {
            return null;
        }
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // A missing meta-data bundle or key gives null; any other value, a number included,
            // comes back through String.valueOf.
            if (info.metaData == null || info.metaData.get(key) == null) {
                return null;
            }
            return String.valueOf(info.metaData.get(key));
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
