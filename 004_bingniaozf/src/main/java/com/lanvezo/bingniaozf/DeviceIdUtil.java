/*
 * Provides device identifiers. getDeviceId hashes the ANDROID_ID returned by getAndroidId, and
 * when there is none it falls back to a random UUID saved in the "device_id" preferences, so
 * repeated calls return the same value. getIMEI reads the telephony id only when READ_PHONE_STATE
 * is granted, and getMD5 renders a digest as lowercase hex.
 */
package com.lanvezo.bingniaozf;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Process;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.security.MessageDigest;
import java.util.UUID;

/**
 * 设备标识工具
 */
public class DeviceIdUtil {
    private static final String PREFS = "device_id";
    private static final String KEY_UUID = "uuid";
    /** 部分设备上所有机器都相同的 ANDROID_ID */
    private static final String BAD_ANDROID_ID = "9774d56d682e549c";

    /**
     * 设备唯一标识：有 ANDROID_ID 时为其 MD5，否则为首次生成并保存的 UUID
     */
    public static String getDeviceId(Context context) {
        String androidId = getAndroidId(context);
        if (androidId != null) {
            // Upper-casing first makes ids that differ only in letter case hash the same.
            String md5 = getMD5(androidId.toUpperCase());
            // getMD5 returns "" on failure, so a failed hash falls through to the saved UUID.
            if (!TextUtils.isEmpty(md5)) {
                return md5;
            }
        }
        SharedPreferences sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String uuid = sp.getString(KEY_UUID, null);
        if (uuid == null) {
            // Removing the dashes leaves 32 hex characters, the same length as the MD5 form.
            uuid = UUID.randomUUID().toString().replace("-", "");
            // apply writes in the background, but the preferences object returns the new value on
            // the next call in this process.
            sp.edit().putString(KEY_UUID, uuid).apply();
        }
        return uuid;
    }

    /**
     * ANDROID_ID，取不到或无效时返回 null
     */
    public static String getAndroidId(Context context) {
        try {
            String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            // Empty ids and the shared value are both treated as missing.
            if (TextUtils.isEmpty(id) || BAD_ANDROID_ID.equals(id)) {
                return null;
            }
            return id;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * IMEI，没有 READ_PHONE_STATE 权限或系统不允许读取时返回 null
     */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getIMEI(Context context) {
        if (context.checkPermission(Manifest.permission.READ_PHONE_STATE, Process.myPid(), Process.myUid())
                != PackageManager.PERMISSION_GRANTED) {
            return null;
        }
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm == null) {
                return null;
            }
            // getImei exists from API 26 (O); older versions use getDeviceId.
            String imei = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? tm.getImei() : tm.getDeviceId();
            return TextUtils.isEmpty(imei) ? null : imei;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 字符串的 MD5（32 位小写十六进制），失败返回空串
     */
    public static String getMD5(String str) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Masking turns each byte into 0–255, so it prints as exactly two digits; for
                // example, byte -1 becomes "ff". The 16 MD5 bytes give 32 characters.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
