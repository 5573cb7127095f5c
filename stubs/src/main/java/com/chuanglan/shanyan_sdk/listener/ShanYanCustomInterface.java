/*
 * Stand-in for the ShanYan one-key login SDK's
 * com.chuanglan.shanyan_sdk.listener.ShanYanCustomInterface (outside SDK; see OneKeyLoginManager
 * for the stand-in and its run hooks).
 * Click on a custom view added with ShanYanUIConfig.Builder.addCustomView.
 */
package com.chuanglan.shanyan_sdk.listener;

import android.content.Context;
import android.view.View;

public interface ShanYanCustomInterface {
    void onClick(Context context, View view);
}
