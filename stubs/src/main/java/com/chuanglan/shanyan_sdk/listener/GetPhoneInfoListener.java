/*
 * Stand-in for the ShanYan one-key login SDK's
 * com.chuanglan.shanyan_sdk.listener.GetPhoneInfoListener (outside SDK; see OneKeyLoginManager for
 * the stand-in and its run hooks).
 * Answer to getPhoneInfo (number pre-fetch): 1022 = ok.
 */
package com.chuanglan.shanyan_sdk.listener;

public interface GetPhoneInfoListener {
    void getPhoneInfoStatus(int code, String result);
}
