package com.jaltano.sdk.network;

import com.jaltano.sdk.statistics.BnLog;

/**
 * The answer of a BN server call, on the main thread: onSuccess with the answer's data, onError
 * with the server's code and reason (-1 when the server could not be reached).
 */
public abstract class HttpCallBack<T> {
    public abstract void onSuccess(T data, int code, String url);

    public void onError(T data, int code, String msg) {
        BnLog.d("HttpCallBack", "request failed, code: " + code + ", msg: " + msg);
    }
}
