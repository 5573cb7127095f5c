/*
 * Receives WeChat SDK callbacks for the host package and passes them to the login and pay plugin
 * singletons. On creation and on each new intent, both handlers are given this activity and the
 * intent, and each decides for itself whether to parse it. Requests and responses from the SDK are
 * then routed by command type. Launch-mini-program goes to the pay handler, send-auth goes to the
 * login handler, and any other response type is only logged. A helper also resolves the launcher
 * activity of a given package.
 */
package com.briraro.psdk00998.wxapi;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.text.TextUtils;

import com.jaltano.payplugin.BnWXPayEntryActivity;
import com.jaltano.payplugin.PluginLog;
import com.jaltano.wxlogin.BnWXLoginEntryActivity;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import java.util.List;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showLog("onCreate");
        // getInstance stores this activity in each handler before its onCreate runs, so both
        // handlers work on the live activity and read the same launch intent.
        BnWXLoginEntryActivity.getInstance(this).onCreate();
        BnWXPayEntryActivity.getInstance(this).onCreate();
    }

    private void showLog(String log) {
        PluginLog.show("WXEntryActivity", log);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        showLog("onNewIntent");
        /**
         * 1、如果是登录
         * 2、如果是微信支付
         */
        BnWXLoginEntryActivity.getInstance(this).onNewIntent(intent);
        // The same intent goes to both handlers, and each one parses it only if it built its own
        // API object earlier.
        BnWXPayEntryActivity.getInstance(this).onNewIntent(intent);
    }

    @Override
    public void onReq(BaseReq baseReq) {
        showLog("wx callback req " + baseReq.getType());
        // Only these two request types are routed; any other request type reaches no handler.
        if (baseReq.getType() == ConstantsAPI.COMMAND_LAUNCH_WX_MINIPROGRAM) {
            BnWXPayEntryActivity.getInstance(this).onReq(baseReq);
        } else if (baseReq.getType() == ConstantsAPI.COMMAND_SENDAUTH) {
            BnWXLoginEntryActivity.getInstance(this).onReq(baseReq);
        }

    }

    @Override
    public void onResp(final BaseResp baseResp) {
        showLog("wx callback resp, " + baseResp.getType());
        if (baseResp.getType() == ConstantsAPI.COMMAND_LAUNCH_WX_MINIPROGRAM) {
            BnWXPayEntryActivity.getInstance(this).onResp(baseResp);
        } else if (baseResp.getType() == ConstantsAPI.COMMAND_SENDAUTH) {
            showLog("wx callback resp start BnWXLoginEntryActivity1");
            BnWXLoginEntryActivity.getInstance(this).onResp(baseResp);
        } else {
            showLog("wx callback resp start BnWXLoginEntryActivity2");
        }
        showLog("wx callback resp end");
    }

    /**
     * Scans every launcher activity and takes the first one whose package matches packageName. It
     * returns null when none matches. Otherwise it returns the MAIN/LAUNCHER intent, with NEW_TASK
     * and RESET_TASK_IF_NEEDED flags, pinned to that component.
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
