/*
 * Stand-in for the ShanYan one-key login SDK's com.chuanglan.shanyan_sdk.listener.ActionListener
 * (outside SDK; see OneKeyLoginManager for the stand-in and its run hooks).
 * Reports page events (type, status, result); the stand-in keeps the listener and reports none.
 */
package com.chuanglan.shanyan_sdk.listener;

public interface ActionListener {
    void ActionListner(int type, int status, String result);
}
