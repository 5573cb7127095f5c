/*
 * Starts a WeChat login for a calling app. It reads "app_id" and "package_name" from the intent
 * extras, clears the stored login flag, registers the app id with the model, and sends the auth
 * request. It finishes itself in onResume, which follows onCreate, so it closes right after
 * sending.
 */
package com.jaltano.wxlogin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.jaltano.payplugin.PluginLog;
import com.jaltano.payplugin.R;
import com.jaltano.utils.SharePreDataUtils;

public class WxLoginActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        PluginLog.show("WxLoginActivity", "start onCreate");
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        String appId = bundle.getString("app_id");
        String pn = bundle.getString("package_name");
        showLog("obtain appId " + appId);
        showLog("obtain intentPN " + pn);

        // Both values are required: the app id for the SDK and the package name for delivering the
        // result later.
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(pn)) {
            showLog("into wx error, have params is null");
            return;
        }

        try {
            // Cleared first so a flag left from an earlier attempt does not count; loginFromWx
            // sets it again only if WeChat is installed.
            new SharePreDataUtils(WxLoginActivity.this, "wxLogin").putBoolean("isLogin", false);
            WxLoginModel.getInstance().init(WxLoginActivity.this, appId, pn);
            WxLoginModel.getInstance().loginFromWx(WxLoginActivity.this);
        } catch (Exception e) {
            e.printStackTrace();
            showLog("into wx error " + e.getMessage());
            Toast.makeText(WxLoginActivity.this, "跳转微信登录页面失败", Toast.LENGTH_SHORT).show();
        }

    }

    private void showLog(String log) {
        PluginLog.show("WxLoginActivity", log);
    }

    @Override
    protected void onResume() {
        super.onResume();
        finish();
    }
}
