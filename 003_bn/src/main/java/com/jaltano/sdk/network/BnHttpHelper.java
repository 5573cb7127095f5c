/*
 * Sends form-encoded POSTs to the BN server on a shared thread pool and hands the reply to an
 * HttpCallBack on the main thread. doPost copies the params and, when no sign is present, adds the
 * common params and the MD5 sign. A worker then tries each address, up to its try count, until
 * post returns a body. deliver parses that body as JSON, compares its code with the success code
 * and calls onSuccess or onError. Builder settings fix the try counts, backup addresses and
 * timeout for each instance.
 */
package com.jaltano.sdk.network;

import android.os.Handler;
import android.os.Looper;

import com.jaltano.sdk.model.BaseModel;
import com.jaltano.sdk.statistics.BnLog;
import com.jaltano.sdk.utils.SdkManager;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Form POSTs to the BN server off the main thread; the answer reaches the callback on the main
 * thread. Params without a sign get the common params (app_id, game_id, channel_id, time) and the
 * sign; signed params go as they are.
 */
public class BnHttpHelper {
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    /**
     * Tries per address, matched to urls by index; addresses past the end of this array reuse its
     * last count.
     */
    private final int[] tries;
    /**
     * When null, only the URL given to doPost is used; when set, this list replaces that URL
     * entirely.
     */
    private final String[] urls;
    private final int timeoutMs;

    private BnHttpHelper(Builder builder) {
        this.tries = builder.tries;
        this.urls = builder.urls;
        // Seconds become milliseconds for both the connect and the read timeout; the default of 10
        // gives 10000.
        this.timeoutMs = (int) (builder.timeSeconds * 1000);
    }

    public static class Builder {
        private int[] tries = {1};
        private String[] urls;
        private long timeSeconds = 10;

        /** That many tries on each address in turn, until one answers. */
        public Builder setRequestTime(int[] tries, String[] urls) {
            // For example, tries {2,1} with two urls means up to two attempts on the first
            // address, then one on the second.
            this.tries = tries;
            this.urls = urls;
            return this;
        }

        public Builder setRequestTime(int tries, boolean retry) {
            // retry false forces a single try whatever the count; this form leaves urls as they
            // were.
            this.tries = new int[]{retry ? tries : 1};
            return this;
        }

        public Builder setTime(long seconds) {
            this.timeSeconds = seconds;
            return this;
        }

        public BnHttpHelper build() {
            return new BnHttpHelper(this);
        }
    }

    public <T> void doPost(final String url, HashMap<String, Object> params, final HttpCallBack<T> callBack) {
        // Copied so that the common params and the sign never change the caller's map.
        final HashMap<String, Object> body = new HashMap<>(params);
        // A map that already has a sign is sent as it is, since adding params would no longer
        // match that sign.
        if (!body.containsKey("sign")) {
            SdkManager.SdkInfo info = SdkManager.getInstance().getSdkInfo();
            putIfAbsent(body, "app_id", info.appId);
            putIfAbsent(body, "game_id", info.gameId);
            putIfAbsent(body, "channel_id", info.channelId);
            // Unix seconds; putIfAbsent lets a caller supply its own time.
            putIfAbsent(body, "time", String.valueOf(System.currentTimeMillis() / 1000));
            // Signed last so the sign covers the common params too; getSign leaves out the sign
            // key itself.
            body.put("sign", new BaseModel().getSign(body));
        }
        final String[] addresses = urls != null ? urls : new String[]{url};
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                String answer = null;
                String usedUrl = url;
                // Stops at the first non-null body. Any HTTP 200 body counts, even one whose code
                // means failure, so a server refusal is never retried.
                for (int i = 0; i < addresses.length && answer == null; i++) {
                    int times = i < tries.length ? tries[i] : tries[tries.length - 1];
                    // Math.max turns a try count of zero or less into one attempt.
                    for (int t = 0; t < Math.max(1, times) && answer == null; t++) {
                        answer = post(addresses[i], body);
                        usedUrl = addresses[i];
                    }
                }
                // usedUrl is the address of the last attempt, which on success is the one that
                // answered.
                deliver(answer, usedUrl, callBack);
            }
        });
    }

    private static void putIfAbsent(HashMap<String, Object> map, String key, Object value) {
        if (!map.containsKey(key)) {
            map.put(key, value == null ? "" : value);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T> void deliver(final String answer, final String url, final HttpCallBack<T> callBack) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                if (callBack == null) {
                    return;
                }
                // No body from any address gives code -1 with a null data.
                if (answer == null) {
                    callBack.onError(null, -1, "网络异常");
                    return;
                }
                JSONObject json;
                try {
                    json = new JSONObject(answer);
                } catch (Exception e) {
                    // A body that is not JSON gives code -2 with the raw text as data.
                    callBack.onError((T) answer, -2, "数据解析失败");
                    return;
                }
                // Only an HttpStringCallBack can change the success code, and it receives the
                // whole reply text; other callbacks get only the data field and use "0" as the
                // success code.
                boolean text = callBack instanceof HttpStringCallBack;
                String successCode = text ? ((HttpStringCallBack) callBack).getSuccessCode() : "0";
                // The code is compared as text, so a numeric 0 and a string "0" both match "0". A
                // missing code reads as "" and fails, and is reported as -2 by optInt's default.
                if (!json.optString("code").equals(successCode)) {
                    callBack.onError((T) answer, json.optInt("code", -2), json.optString("msg"));
                } else if (text) {
                    callBack.onSuccess((T) answer, json.optInt("code"), url);
                } else {
                    // A missing data field gives ""; any other value is passed on as its text,
                    // with code 0.
                    Object data = json.opt("data");
                    callBack.onSuccess((T) (data == null ? "" : data.toString()), 0, url);
                }
            }
        });
    }

    private String post(String address, Map<String, Object> body) {
        HttpURLConnection connection = null;
        try {
            StringBuilder form = new StringBuilder();
            for (Map.Entry<String, Object> entry : body.entrySet()) {
                if (form.length() > 0) {
                    form.append('&');
                }
                form.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(entry.getValue() == null ? "" : String.valueOf(entry.getValue()), "UTF-8"));
            }
            connection = (HttpURLConnection) new URL(address).openConnection();
            connection.setConnectTimeout(timeoutMs);
            connection.setReadTimeout(timeoutMs);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            OutputStream out = connection.getOutputStream();
            out.write(form.toString().getBytes("UTF-8"));
            out.close();
            // Any status other than 200 counts as no answer, so the loop moves on to the next try
            // or address.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            byte[] chunk = new byte[4096];
            int n;
            while ((n = in.read(chunk)) != -1) {
                buffer.write(chunk, 0, n);
            }
            in.close();
            return buffer.toString("UTF-8");
        } catch (Exception e) {
            BnLog.d("BnHttpHelper", "post " + address + " failed: " + e);
            // Every failure here, timeouts included, becomes null so that doPost's loop tries
            // again.
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
