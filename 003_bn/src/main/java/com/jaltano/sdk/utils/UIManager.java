package com.jaltano.sdk.utils;

import android.content.Context;

/**
 * Finds the SDK's resources by name in the host app's package (names in BnR).
 */
public class UIManager {
    public static int getLayout(Context context, String name) {
        return get(context, name, "layout");
    }

    public static int getID(Context context, String name) {
        return get(context, name, "id");
    }

    public static int getDrawable(Context context, String name) {
        return get(context, name, "drawable");
    }

    private static int get(Context context, String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
