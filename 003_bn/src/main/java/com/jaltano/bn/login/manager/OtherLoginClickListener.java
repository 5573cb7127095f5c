/*
 * Handles taps on the custom other-login text on the one-key auth page by reporting code 1000
 * through the manager's stored callback, so the caller can switch to another login method.
 */
package com.jaltano.bn.login.manager;

import android.content.Context;
import android.view.View;

import com.chuanglan.shanyan_sdk.listener.ShanYanCustomInterface;
import com.jaltano.sdk.platform.BN_SdkAdapter;
import com.jaltano.sdk.statistics.BnLog;

final class OtherLoginClickListener implements ShanYanCustomInterface {
    private PhoneLoginManager manager;

    OtherLoginClickListener(PhoneLoginManager manager) {
        this.manager = manager;
    }

    @Override
    public void onClick(Context context, View view) {
        BnLog.d("SyPhoneLoginManager", "click other login btn");
        if (manager.callback != null) {
            manager.callback.onFinished(1000, BN_SdkAdapter.jsonMsg("其他登录方式"));
        }
    }
}
