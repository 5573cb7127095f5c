package com.jaltano.sdk.network;

/**
 * A callback that takes the answer as text; getSuccessCode names the code that means success.
 */
public abstract class HttpStringCallBack extends HttpCallBack<String> {
    protected String getSuccessCode() {
        return "0";
    }
}
