/*
 * Application subclass that holds values LaunchActivity hands over (device id, APK version, hot
 * version) for other screens to read. At startup it installs MultiDex and initialises the ad
 * manager holder.
 */
package com.lanvezo.bingniaozf;

import android.content.Context;
import android.support.multidex.MultiDex;

import com.jaltano.sdk.platform.BN_Application;
import com.lanvezo.bingniaozf.config.TTAdManagerHolder;

public class MyApplication extends BN_Application {

    /**
     * 需要传递的变量定义
     */
    private String _deviceId = "";
    private String _apkVersion = "";
    private String _hotVersion = "";
    /**
     * Static fields shared process-wide; no method of this class writes oaid, isSupportOaid or
     * errorCode.
     */
    private static String oaid="";
    private static boolean isSupportOaid = true;
    private static int errorCode=0;


    /**
     * Returns the id LaunchActivity sets in doAfterPermission; it is an empty string before that.
     */
    public String getDeviceId_2() {
        return _deviceId;
    }

    public void setDeviceId(String _deviceId) {
        this._deviceId = _deviceId;
    }

    public String getApkVersion() {
        return _apkVersion;
    }

    public void setApkVersion(String _apkVersion) {
        this._apkVersion = _apkVersion;
    }

    public String getHotVersion() {
        return _hotVersion;
    }

    public void setHotVersion(String _hotVersion) {
        this._hotVersion = _hotVersion;
    }

    public static String getOaid() {return oaid;}

    public static String getErrorCode() {
        return String.valueOf(errorCode);
    }

    @Override
    public void attachBaseContext(Context context) {
        super.attachBaseContext(context);
        // Installing MultiDex in attachBaseContext, before onCreate runs, makes classes from
        // secondary dex files loadable by the time onCreate needs them.
        MultiDex.install(this);
    }
    @Override
    public void onCreate() {
        super.onCreate();
        //初始化TTAdSdk
        TTAdManagerHolder.init(this);
    }

}
