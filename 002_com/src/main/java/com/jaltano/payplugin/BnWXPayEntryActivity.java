/*
 * Handles WeChat SDK callbacks for a host activity and, when a mini program launch returns, brings
 * the requesting app back to the front. One shared instance keeps the host activity in a static
 * field set by getInstance, so getInstance(activity) must run before onCreate or onNewIntent. Both
 * of those pass the current intent to WxHelper's API, which calls back onReq or onResp. onResp
 * reads the package stored by the launch activities from WxHelper, resolves its launcher activity
 * and starts it.
 */
package com.jaltano.payplugin;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.text.TextUtils;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import java.util.List;

public class BnWXPayEntryActivity implements IWXAPIEventHandler {
	public static final BnWXPayEntryActivity instance = new BnWXPayEntryActivity();
    private static Activity mActivity;
	public static BnWXPayEntryActivity getInstance(Activity activity){
		// Each call replaces the stored activity, so callbacks act on the one passed in last.
		mActivity = activity; return instance;
	}
	public void onCreate(){
		try{
			PluginLog.show("BnWXPayEntryActivity", "start onCreate");
			WxHelper.getInstance().init(mActivity, null);
			WxHelper.getInstance().getWxApi().handleIntent(mActivity.getIntent(), this);
		}catch(Throwable e){
			e.printStackTrace();
		}
	}

	public void onNewIntent(Intent intent) {
		PluginLog.show("BnWXPayEntryActivity", "start onNewIntent");
        // Setting the host's intent first keeps getIntent in step with the intent being handled.
        mActivity.setIntent(intent);
        WxHelper.getInstance().getWxApi().handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq baseReq) {
        PluginLog.show("BnWXPayEntryActivity", "start onReq");
	}

	@Override
	public void onResp(BaseResp baseResp) {
		PluginLog.show("BnWXPayEntryActivity", "start onResp " + baseResp.getType());

		///小程序///////////////////////////////////////////////////////////////
		if(baseResp.getType() == ConstantsAPI.COMMAND_LAUNCH_WX_MINIPROGRAM){
			WXLaunchMiniProgram.Resp launchMiniProgramResp = (WXLaunchMiniProgram.Resp) baseResp;
			String extraData = launchMiniProgramResp.extMsg; //对应小程序组件 <button open-type="launchApp"> 中的 app-parameter 属性

			try{
				String packageName = WxHelper.getInstance().getIntentPN();
				// If the lookup or the start throws, the error is only logged and the host still
				// finishes below.
				Intent mainIntent = getAppOpenIntentByPackageName(mActivity, packageName);
				mActivity.startActivity(mainIntent);
			}catch(Exception e){
				PluginLog.show("BnWXPayEntryActivity", "onResp intent error" + e.getMessage());
				e.printStackTrace();
			}
			mActivity.finish();
		}
		///小程序////////////////////////////////////////////////////////////
	}

	public  Intent getAppOpenIntentByPackageName(Context context, String packageName){
		PackageManager packageManager = context.getPackageManager();
		Intent mainIntent = new Intent(Intent.ACTION_MAIN);
		mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		// This queries all launcher activities on the device; the first entry whose package
		// matches the stored name wins, so a package with two launcher entries opens the one
		// listed earlier.
		List<ResolveInfo> resolveInfoList = packageManager.queryIntentActivities(mainIntent, PackageManager.GET_ACTIVITIES);
		String className = null;
		for(int i = 0; i < resolveInfoList.size();i++){
			ResolveInfo resolveInfo = resolveInfoList.get(i);
			if(resolveInfo.activityInfo.packageName.equals(packageName)){
				className = resolveInfo.activityInfo.name;
				break;
			}
		}
		// With no match className stays null, so null is returned instead of an intent.
		if(TextUtils.isEmpty(className)){
			return  null;
		}
		ComponentName componentName = new ComponentName(packageName, className);
		mainIntent.setComponent(componentName);
		return mainIntent;
	}

}
