/*
 * Stand-in for the ShanYan one-key login SDK's
 * com.chuanglan.shanyan_sdk.listener.OpenLoginAuthListener (outside SDK; see OneKeyLoginManager
 * for the stand-in and its run hooks).
 * Answer to openLoginAuth: 1000 = auth page open, other = failed (result {"message":...}).
 */
package com.chuanglan.shanyan_sdk.listener;

public interface OpenLoginAuthListener {
    void getOpenLoginAuthStatus(int code, String result);
}
