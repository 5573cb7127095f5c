/*
 * Stand-in for ByteDance's com.bytedance.embedapplog.AppLog (outside SDK: app event log). The real
 * class reports events tagged with the signed-in user's id; this one only keeps that id.
 *
 * Run hook: AppLog.getUserUniqueID(): the id last set (null after unbinding with null).
 */
package com.bytedance.embedapplog;

public final class AppLog {
    private static volatile String userUniqueId;

    private AppLog() {
    }

    /** Binds later events to this user; null unbinds. */
    public static void setUserUniqueID(String id) {
        userUniqueId = id;
    }

    public static String getUserUniqueID() {
        return userUniqueId;
    }
}
