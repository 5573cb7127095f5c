/*
 * Stand-in for the ShanYan one-key login SDK's
 * com.chuanglan.shanyan_sdk.listener.OneKeyLoginListener (outside SDK; see OneKeyLoginManager for
 * the stand-in and its run hooks).
 * Auth page actions: 1000 = login button ok (result {"token":...}), 1011 = back pressed, other =
 * login failed (result {"message":...}).
 */
package com.chuanglan.shanyan_sdk.listener;

public interface OneKeyLoginListener {
    void getOneKeyLoginStatus(int code, String result);
}
