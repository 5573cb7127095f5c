package com.jaltano.sdk.utils;

public class DeviceInfoManager {
    private static final DeviceInfoManager instance = new DeviceInfoManager();

    public static DeviceInfoManager getInstance() {
        return instance;
    }

    /** The platform code the BN server knows: 1 for Android. */
    public String getOS() {
        return "1";
    }
}
