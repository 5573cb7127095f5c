/*
 * Builds every BN server endpoint from one base address and keeps them in static fields that the
 * network calls read. The static initializer fills all of them when the class loads. init then
 * re-reads the base address after BnSdkStateManager has a context, replacing the values set at
 * load time.
 */
package com.jaltano.sdk.entity;

import android.content.Context;

import com.jaltano.sdk.utils.BnSdkStateManager;
import com.jaltano.sdk.utils.ManifestUtils;

/**
 * The BN server's addresses, all under one base address: the system property bn.base.url, else
 * the manifest meta-data BN_BASE_URL, else the production host.
 */
public class BnConstant {
    public static final String DEFAULT_BASE_URL = "https://sdk.jaltano.example";
    public static String USER_PROTOCOL_URL;
    public static String INIT_URL;
    public static String USER_LOGIN;
    public static String FAST_LOGIN;
    public static String SEND_SMS;
    public static String SMS_LOGIN;
    public static String ONE_KEY_LOGIN;
    public static String TOKEN_LOGIN;
    public static String ORDER_CREATE;
    public static String ORDER_QUERY;
    public static String REAL_NAME;
    public static String USER_INFO;
    public static String USER_UPDATE;
    public static String UPLOAD_ROLE_INFO;
    /** The backup address of the role reports. */
    public static String UPLOAD_ROLE_INFO2;
    public static String UPLOAD_EVENT;
    public static String UPLOAD_ONLINE_CLOCK;

    static {
        // Runs on first use of the class, so the address fields are filled even before init is
        // called.
        readBaseUrl();
    }

    public static void init(Context context) {
        BnSdkStateManager.getInstance().init(context);
        readBaseUrl();
    }

    private static void readBaseUrl() {
        // A system property outranks the manifest value, and either one outranks DEFAULT_BASE_URL.
        String base = System.getProperty("bn.base.url");
        if (base == null) {
            base = ManifestUtils.get("BN_BASE_URL");
        }
        setBaseUrl(base == null ? DEFAULT_BASE_URL : base);
    }

    /**
     * Rewrites every address at once, so all later requests go to the new base. Nothing strips a
     * trailing slash: a base X gives REAL_NAME as X + "/user/realname", and a base ending in "/"
     * yields a double slash.
     */
    public static void setBaseUrl(String base) {
        USER_PROTOCOL_URL = base + "/protocol";
        INIT_URL = base + "/sdk/init";
        USER_LOGIN = base + "/user/login";
        FAST_LOGIN = base + "/user/fast";
        SEND_SMS = base + "/user/sms/send";
        SMS_LOGIN = base + "/user/sms/login";
        ONE_KEY_LOGIN = base + "/user/onekey";
        TOKEN_LOGIN = base + "/user/token_login";
        ORDER_CREATE = base + "/order/create";
        ORDER_QUERY = base + "/order/query";
        REAL_NAME = base + "/user/realname";
        USER_INFO = base + "/user/info";
        USER_UPDATE = base + "/user/update";
        UPLOAD_ROLE_INFO = base + "/role/upload";
        UPLOAD_ROLE_INFO2 = base + "/role/upload2";
        UPLOAD_EVENT = base + "/event/upload";
        UPLOAD_ONLINE_CLOCK = base + "/online/clock";
    }
}
