/*
 * Stand-in for the ShanYan one-key login SDK's com.chuanglan.shanyan_sdk.listener.InitListener
 * (outside SDK; see OneKeyLoginManager for the stand-in and its run hooks).
 * Answer to init: 1022 = ok.
 */
package com.chuanglan.shanyan_sdk.listener;

public interface InitListener {
    void getInitStatus(int code, String result);
}
