package com.jaltano.bnnative;

import android.content.Context;
import android.util.Base64;

import java.nio.charset.Charset;

/**
 * Encodes a report line for the BN server. The original's native library is not part of this
 * build; the encoding is written in Java: Base64 (no wrap) of "userId|token|appId|data" in UTF-8.
 * The server decodes it to find the account, check its token and read the line.
 */
public class BnFmdsz {
    public String ulRole(Context context, String data, String userId, String token, String appId) {
        String line = userId + "|" + token + "|" + appId + "|" + data;
        return Base64.encodeToString(line.getBytes(Charset.forName("UTF-8")), Base64.NO_WRAP);
    }
}
