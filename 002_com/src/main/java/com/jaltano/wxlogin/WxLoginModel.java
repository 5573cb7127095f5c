/*
 * Holds WeChat login state shared by the login activity and the entry handler through one
 * instance. init stores the app id and caller package and registers the app with the SDK. It must
 * run before loginFromWx, which uses the API object init creates. loginFromWx sets the "isLogin"
 * flag in the "wxLogin" preferences and sends the auth request. loginCallBack clears the flag and,
 * given a non-empty code, starts a result activity in the caller's package with that code.
 */
package com.jaltano.wxlogin;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.jaltano.payplugin.PluginLog;
import com.jaltano.utils.SharePreDataUtils;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.List;

public class WxLoginModel {
    private final String TAG = "WxLoginModel";
    private IWXAPI api;
    public static final WxLoginModel instance = new WxLoginModel();
    /**
     * appID stays empty and pn stays null until init runs.
     */
    private String appID = "";
    private String pn;


    public static WxLoginModel getInstance() {
        return instance;
    }

    /**
     * Reads the persisted flag rather than a field, so a pending login is still seen by a freshly
     * created instance.
     */
    public boolean isLogin(Context context) {
        SharePreDataUtils preDataUtils = new SharePreDataUtils(context, "wxLogin");
        return preDataUtils.getBoolean("isLogin");
    }

    public String getAppID() {
        return appID;
    }


    public void init(Context context, String appID, String pn) {
        this.appID = appID;
        this.pn = pn;
        api = WXAPIFactory.createWXAPI(context, appID, true);
        api.registerApp(appID);
    }

    public void loginFromWx(final Context context) {
        // Returns before touching the flag, so the entry handler will not parse any callback for
        // this attempt.
        if (!api.isWXAppInstalled()) {
            Toast.makeText(context, "请检查是否已安装微信App", Toast.LENGTH_SHORT).show();
            return;
        }
        PluginLog.show(TAG, "start send req to wxapi");
        SharePreDataUtils preDataUtils = new SharePreDataUtils(context, "wxLogin");
        // Set before sendReq so the entry activity started with WeChat's answer treats it as a
        // login.
        preDataUtils.putBoolean("isLogin", true);
        final SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "wechat_sdk_demo_test";
        api.sendReq(req);
    }

    public void loginCallBack(final Activity context, final String code) {
        try {
            SharePreDataUtils preDataUtils = new SharePreDataUtils(context, "wxLogin");
            // Cleared before the code check, so a cancelled or failed login also ends the pending
            // state.
            preDataUtils.putBoolean("isLogin", false);
            if (TextUtils.isEmpty(code)) {
                PluginLog.show(TAG, "wxLogin code is null");
                return;
            }
            try {
                PluginLog.show(TAG, "wxLogin callback start");
                Bundle bundle = new Bundle();
                // The result bundle carries the fixed BI_CODE value plus the authorization code.
                bundle.putInt("BI_CODE", 400002);
                bundle.putString("code", code);
                Intent intent = new Intent();
                // pn comes from init; the target is a fixed activity class in the caller's
                // package, addressed by explicit component.
                intent.setComponent(new ComponentName(pn, "com.jaltano.bn.utils.PluginResultActivity"));
                intent.putExtras(bundle);
                PluginLog.show(TAG, "callback login result");
                context.startActivity(intent);
            } catch (Throwable e) {
                // A failure to start the result activity, such as the caller lacking that class,
                // is only printed; the flag stays cleared.
                e.printStackTrace();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

    }

    /**
     * Returns the first launcher activity of packageName as a NEW_TASK intent, or null when the
     * package has no launcher entry.
     */
    public Intent getAppOpenIntentByPackageName(Context context, String packageName) {
        //Activity完整名
        String mainAct = null;
        //根据包名寻找
        PackageManager pkgMng = context.getPackageManager();
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        List<ResolveInfo> list = pkgMng.queryIntentActivities(intent,
                PackageManager.GET_ACTIVITIES);
        for (int i = 0; i < list.size(); i++) {
            ResolveInfo info = list.get(i);
            if (info.activityInfo.packageName.equals(packageName)) {
                mainAct = info.activityInfo.name;
                break;
            }
        }
        if (TextUtils.isEmpty(mainAct)) {
            return null;
        }
        intent.setComponent(new ComponentName(packageName, mainAct));
        return intent;
    }
}
