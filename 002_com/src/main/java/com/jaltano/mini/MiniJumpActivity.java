/*
 * Launches a WeChat mini program from the starting intent's extras, then closes itself. onCreate
 * checks the app id, mini program id, path and caller package name, and saves the app id and
 * package to shared preferences. It also passes the package to WxHelper so the response handler
 * can reopen that app, then sends a WXLaunchMiniProgram request. onResume finishes the activity,
 * so it does not stay on screen.
 */
package com.jaltano.mini;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.widget.Toast;

import com.jaltano.payplugin.PluginLog;
import com.jaltano.payplugin.R;
import com.jaltano.payplugin.SharePreUtils;
import com.jaltano.payplugin.WxHelper;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class MiniJumpActivity extends Activity{
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		showLog("start onCreate");


		Bundle bundle = getIntent().getExtras();
		if (bundle == null) {
			showLog("into wx error, bundle is null");
			return;
		}

		String appId = bundle.getString("app_id");
		String miniId = bundle.getString("mini_id");
		String miniUrl = bundle.getString("mini_url");
		String intentPN = bundle.getString("package_name");
		// getInt returns 0 when the key is absent, so a missing type is sent as 0.
		int miniProgramType = bundle.getInt("miniprogramType");

		showLog("obtain appId " + appId);
		showLog("obtain intentPN " + intentPN);
		showLog("obtain miniprogramType " + miniProgramType);


		// If any of the four strings is missing or empty, it aborts before anything is stored;
		// onResume still finishes the activity.
		if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(miniId) || TextUtils.isEmpty(miniUrl) || TextUtils.isEmpty(intentPN)) {
			showLog("into wx error, have params is null");
			Toast.makeText(this, "跳转失败, 参数缺失", Toast.LENGTH_SHORT).show();
			return;
		}


		try {
            SharePreUtils.putString(this, "app_id", appId);
            SharePreUtils.putString(this, "intentPN", intentPN);
            // The package is recorded before the request is sent, so the entry handler can find
            // which app to return to.
            WxHelper.getInstance().setIntentPN(intentPN);
            IWXAPI api = WXAPIFactory.createWXAPI(this, appId);
            WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
            req.userName = miniId; // 填小程序原始id
            req.path = miniUrl;
            ////拉起小程序页面的可带参路径，不填默认拉起小程序首页，对于小游戏，可以只传入 query 部分，来实现传参效果，如：传入 "?foo=bar"。
            req.miniprogramType = miniProgramType;
            // 可选打开 开发版，体验版和正式版
            api.sendReq(req);
		} catch (Throwable e) {
			e.printStackTrace();
			showLog("into wx error " + e.getMessage());
			Toast.makeText(this, "跳转微信失败", Toast.LENGTH_SHORT).show();
		}
	}



	private void showLog(String str) {
		PluginLog.show("MiniJumpActivity", str);
	}

	@Override
	protected void onResume() {
		super.onResume();
		finish();
	}
}
