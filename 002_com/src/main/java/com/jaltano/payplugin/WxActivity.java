/*
 * Launches the release build of a WeChat mini program from intent extras and closes itself once
 * resumed. After checking the app id, mini program id, path and caller package, it saves the app
 * id and package to shared preferences. It then initialises WxHelper with the app id, records the
 * package there for the response handler, and sends the request through WxHelper's API.
 */
package com.jaltano.payplugin;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;

public class WxActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		PluginLog.show("WxActivity", "start onCreate");
		Bundle bundle = getIntent().getExtras();
		if (bundle == null) {
			return;
		}
		String appId = bundle.getString("app_id");
		String miniId = bundle.getString("mini_id");
		String miniUrl = bundle.getString("mini_url");
		String intentPN = bundle.getString("package_name");

		showLog("obtain " + appId);
		showLog("obtain intentPN " + intentPN);

		// A missing value returns with only a log line and no toast; onResume still finishes the
		// activity.
		if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(miniId) || TextUtils.isEmpty(miniUrl) || TextUtils.isEmpty(intentPN)) {
			showLog("into wx error, have params is null");
			return;
		}


		try {
			WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
			SharePreUtils.putString(this, "app_id", appId);
			SharePreUtils.putString(this, "intentPN", intentPN);

			WxHelper.getInstance().init(this, appId);
			WxHelper.getInstance().setIntentPN(intentPN);

			req.userName = miniId; // 填小程序原始id
			req.path = miniUrl;
			////拉起小程序页面的可带参路径，不填默认拉起小程序首页，对于小游戏，可以只传入 query 部分，来实现传参效果，如：传入 "?foo=bar"。
			req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;
			// 可选打开 开发版，体验版和正式版
			// 0 正式版 1 开发版 2 体验版
			showLog("start into wx");
			WxHelper.getInstance().getWxApi().sendReq(req);
		} catch (Exception e) {
			e.printStackTrace();
			showLog("into wx error " + e.getMessage());
			Toast.makeText(this, "跳转微信支付页面失败", Toast.LENGTH_SHORT).show();
		}
	}



	private void showLog(String str) {
		PluginLog.show("MainActivity", str);
	}

	@Override
	protected void onResume() {
		super.onResume();
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		showLog("onDestroy");
	}
}
