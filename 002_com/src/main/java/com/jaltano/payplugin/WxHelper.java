/*
 * Holds one process-wide WeChat API handle plus the intentPN string. When init gets an empty
 * appId, or intentPN is still empty, it falls back to the values SharePreUtils holds under
 * "app_id" and "intentPN", then creates and registers the API; getWxApi returns null until init
 * has run.
 */
package com.jaltano.payplugin;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WxHelper {

    private volatile static WxHelper wxHelper;
    private IWXAPI api;
    private String intentPN; // 外部传入intent参数

    /**
     * Double-checked locking, where the volatile field makes the published instance visible to
     * other threads.
     */
    public static WxHelper getInstance() {
        if (wxHelper == null) {
            synchronized (WxHelper.class) {
                if (wxHelper == null) {
                    wxHelper = new WxHelper();
                }
            }
        }
        return wxHelper;
    }

    public void init(Context context, String appId) {
        if (TextUtils.isEmpty(appId)) {
            appId = SharePreUtils.getString(context, "app_id");
        }
        if (TextUtils.isEmpty(intentPN)) {
            intentPN = SharePreUtils.getString(context, "intentPN");
        }
        PluginLog.show("WxHelper", "start init wxapi");
        api = WXAPIFactory.createWXAPI(context, appId);
        api.registerApp(appId);
    }

    public IWXAPI getWxApi() {
        return api;
    }

    public String getIntentPN() {
        return intentPN;
    }

    public void setIntentPN(String intentPN) {
        this.intentPN = intentPN;
    }
}
