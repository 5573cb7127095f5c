/*
 * Handles WeChat SDK login callbacks for the host entry activity. A single shared instance keeps
 * the activity last passed to getInstance, so getInstance must be called with the live activity
 * before any other method. onCreate builds an SDK API object and parses the launch intent only
 * when the stored login flag shows a pending login. onNewIntent reuses that object. A send-auth
 * response has its code handed to WxLoginModel.loginCallBack, and every response finishes the
 * activity.
 */
package com.jaltano.wxlogin;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import com.jaltano.payplugin.PluginLog;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class BnWXLoginEntryActivity implements IWXAPIEventHandler {

    /**
     * Static and overwritten on each getInstance call, so toasts, callbacks and finish act on
     * whichever activity called last.
     */
    private static Activity mActivity;
    private IWXAPI api;
    public static final BnWXLoginEntryActivity instance = new BnWXLoginEntryActivity();

    public static BnWXLoginEntryActivity getInstance(Activity activity) {
        mActivity = activity;
        return instance;
    }

    public void onCreate() {
        PluginLog.show("BnWXLoginEntryActivity", "start onCreate");
        try {
            // The flag is set by WxLoginModel.loginFromWx just before the auth request and cleared
            // by loginCallBack, so an intent arriving with no pending login is left unparsed.
            if (WxLoginModel.getInstance().isLogin(mActivity)) {
                PluginLog.show("BnWXLoginEntryActivity", "WXEntryActivity onCreate, is login");
                api = WXAPIFactory.createWXAPI(mActivity, WxLoginModel.getInstance().getAppID(), true);
                Intent intent = mActivity.getIntent();
                // handleIntent decodes the SDK payload and calls back onReq or onResp on this
                // object.
                api.handleIntent(intent, this);
            } else {
                PluginLog.show("BnWXLoginEntryActivity", "WXEntryActivity onCreate, no login");
            }
        } catch (Throwable e) {
            PluginLog.show("BnWXLoginEntryActivity", "start onCreate error " + e.getMessage());
            e.printStackTrace();
        }
    }

    public void onNewIntent(Intent intent) {
        PluginLog.show("BnWXLoginEntryActivity", "start onNewIntent");
        // setIntent makes later getIntent calls on the activity return this intent.
        mActivity.setIntent(intent);
        // api is only set once onCreate has seen a pending login; without it the new intent is
        // ignored.
        if (api != null) {
            api.handleIntent(intent, this);
        }
    }


    @Override
    public void onReq(BaseReq baseReq) {
        PluginLog.show("BnWXLoginEntryActivity", "start onReq");
    }


    @Override
    public void onResp(BaseResp baseResp) {
        PluginLog.show("BnWXLoginEntryActivity", "start onResp");
        int type = baseResp.getType();
        // result is used only for the log line: ERR_OK gives 1, cancel 2, denied 3, unsupported 4,
        // and anything else 5.
        int result = 5;// 返回码
        switch (baseResp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                result = 1;
                //发送成功
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                result = 2;
                //发送取消
                break;
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                result = 3;
                //发送被拒绝
                break;
            case BaseResp.ErrCode.ERR_UNSUPPORT:
                result = 4;
                //不支持错误
                break;
            default:
                result = 5;
                //发送返回
                break;
        }
        PluginLog.show("BnWXLoginEntryActivity", "result : " + result + " , type : " + type);
        // The cast to SendAuth.Resp holds only for send-auth responses, hence the type check
        // first.
        if (baseResp.getType() == ConstantsAPI.COMMAND_SENDAUTH) {
            SendAuth.Resp sendResp = (SendAuth.Resp) baseResp;
            String code = "";
            // Only ERR_OK supplies a code. Cancel and denied show a toast, and other errors leave
            // code empty without a message; loginCallBack then just clears the flag.
            switch (sendResp.errCode) {
                case BaseResp.ErrCode.ERR_OK:
                    code = sendResp.code;
                    break;
                case BaseResp.ErrCode.ERR_USER_CANCEL:
                    Toast.makeText(mActivity, "取消授权", Toast.LENGTH_SHORT).show();
                    break;
                case BaseResp.ErrCode.ERR_AUTH_DENIED:
                    Toast.makeText(mActivity, "拒绝授权", Toast.LENGTH_SHORT).show();
                    break;
            }
            WxLoginModel.getInstance().loginCallBack(mActivity, code);
        }
        // Runs for every response type, including those not handled above.
        mActivity.finish();
    }

}
