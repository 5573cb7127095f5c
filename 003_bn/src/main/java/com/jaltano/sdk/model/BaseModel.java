package com.jaltano.sdk.model;

import com.jaltano.sdk.utils.ManifestUtils;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * Signs requests to the BN server: MD5 of the params (but sign) sorted by key as k=v&amp;...,
 * then "&amp;key=" and the app key (manifest meta-data BN_APP_KEY).
 */
public class BaseModel {
    public String getSign(HashMap<String, Object> params) {
        StringBuilder builder = new StringBuilder();
        for (Map.Entry<String, Object> entry : new TreeMap<String, Object>(params).entrySet()) {
            if (!"sign".equals(entry.getKey())) {
                builder.append(entry.getKey()).append('=').append(entry.getValue() == null ? "" : entry.getValue()).append('&');
            }
        }
        String key = ManifestUtils.get("BN_APP_KEY");
        builder.append("key=").append(key == null ? "" : key);
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(builder.toString().getBytes("UTF-8"));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
