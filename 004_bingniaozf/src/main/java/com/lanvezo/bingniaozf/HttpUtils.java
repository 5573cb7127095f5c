/*
 * Sends form-encoded POST requests and returns the answer as text. submitPostData builds the body
 * from the map and writes it with fixed timeouts. It reads the body only on HTTP 200, and every
 * failure path logs and returns an empty string, so callers cannot tell a failed request from an
 * empty answer.
 */
package com.lanvezo.bingniaozf;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * 简单的 HTTP 工具
 */
public class HttpUtils {
    private static final String TAG = "HttpUtils";

    /**
     * 以表单方式 POST 参数，返回服务器应答文本；请求失败或应答不是 200 时返回空串
     */
    public static String submitPostData(String strUrl, Map<String, String> params) {
        HttpURLConnection connection = null;
        try {
            StringBuilder body = new StringBuilder();
            // Pairs are joined with '&' in the map's iteration order, and each key and value is
            // URL-encoded as UTF-8; for example {a=1, b=x y} gives a=1&b=x+y.
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (body.length() > 0) {
                    body.append('&');
                }
                // A null value is sent as an empty value (key=) rather than dropped.
                String value = entry.getValue() == null ? "" : entry.getValue();
                body.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(value, "UTF-8"));
            }
            // Content-Length is the byte count of the UTF-8 body, not its character count, so each
            // Chinese character in a value counts as three bytes.
            byte[] data = body.toString().getBytes("UTF-8");
            connection = (HttpURLConnection) new URL(strUrl).openConnection();
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(10000);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setUseCaches(false);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            connection.setRequestProperty("Content-Length", String.valueOf(data.length));
            OutputStream out = connection.getOutputStream();
            out.write(data);
            out.close();
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                Log.i(TAG, "POST " + strUrl + " answered " + connection.getResponseCode());
                return "";
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            byte[] chunk = new byte[4096];
            int len;
            while ((len = in.read(chunk)) != -1) {
                buffer.write(chunk, 0, len);
            }
            in.close();
            return buffer.toString("UTF-8");
        } catch (Exception e) {
            Log.i(TAG, "POST " + strUrl + " failed: " + e);
            return "";
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
