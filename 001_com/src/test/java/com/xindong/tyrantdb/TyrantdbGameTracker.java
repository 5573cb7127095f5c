package com.xindong.tyrantdb;

/** The test's TapDB tracker: keeps the last permission result it was handed. */
public class TyrantdbGameTracker {
    public static int calls;
    public static int requestCode;
    public static String[] permissions;
    public static int[] grantResults;

    public static void onRequestPermissionsResult(int code, String[] perms, int[] results) {
        calls++;
        requestCode = code;
        permissions = perms;
        grantResults = results;
    }
}
