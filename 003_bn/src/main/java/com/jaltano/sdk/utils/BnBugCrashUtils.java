/*
 * Sends one event report to UPLOAD_EVENT as a form of event name, event data and, when someone is
 * logged in, the account's user_id and token; the caller is not told how the post went. It also
 * turns a throwable's stack trace into text for such reports.
 */
package com.jaltano.sdk.utils;

import com.jaltano.bn.login.LoginSDK;
import com.jaltano.sdk.entity.BnConstant;
import com.jaltano.sdk.network.BnHttpHelper;
import com.jaltano.sdk.network.HttpCallBack;
import com.jaltano.sdk.statistics.BnLog;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.HashMap;

/**
 * Event reports to the BN server (UPLOAD_EVENT): an event name and its content, with the
 * logged-in account when there is one.
 */
public class BnBugCrashUtils {
    public static void uploadEvent(final String event, String content) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("event_name", event);
        // A null content is sent as an empty string, so the event_data key is always present.
        params.put("event_data", content == null ? "" : content);
        // The account is read at call time, so an event sent before login or after logout goes
        // without user_id and token.
        LoginSDK.LoginData account = LoginSDK.getInstance().getLoginData();
        if (account != null) {
            params.put("user_id", account.user_id);
            params.put("token", account.token);
        }
        // Only onSuccess is overridden, and it only logs; errors are left to HttpCallBack's own
        // handling.
        new BnHttpHelper.Builder().build().doPost(BnConstant.UPLOAD_EVENT, params, new HttpCallBack<String>() {
            @Override
            public void onSuccess(String data, int code, String url) {
                BnLog.d("BnBugCrashUtils", "uploadEvent " + event + " success");
            }
        });
    }

    public static String getErrorStack(Throwable throwable) {
        StringWriter writer = new StringWriter();
        // printStackTrace writes the whole trace, causes included, into the in-memory writer, and
        // toString returns it as one string.
        throwable.printStackTrace(new PrintWriter(writer));
        return writer.toString();
    }
}
