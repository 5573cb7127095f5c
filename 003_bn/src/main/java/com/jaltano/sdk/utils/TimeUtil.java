package com.jaltano.sdk.utils;

public class TimeUtil {
    /** The current unix time in seconds, as text. */
    public static String unixTimeString() {
        return String.valueOf(System.currentTimeMillis() / 1000);
    }
}
