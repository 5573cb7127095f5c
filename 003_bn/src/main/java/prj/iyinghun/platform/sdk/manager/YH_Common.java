package prj.iyinghun.platform.sdk.manager;

import android.app.Activity;
import android.content.Intent;

import com.jaltano.bn.login.LoginSDK;
import com.jaltano.bn.login.manager.PhoneLoginManager;
import com.jaltano.sdk.entity.BnConstant;
import com.jaltano.sdk.entity.BnSdkData;
import com.jaltano.sdk.network.BnHttpHelper;
import com.jaltano.sdk.network.HttpCallBack;
import com.jaltano.sdk.platform.BN_SdkAdapter;
import com.jaltano.sdk.statistics.BnLog;
import com.jaltano.sdk.utils.BnSdkStateManager;
import com.jaltano.sdk.utils.SdkManager;
import com.jaltano.sdk.utils.StringUtils;

import org.json.JSONObject;

import java.util.HashMap;

import prj.iyinghun.platform.sdk.iapi.ICallback;

/**
 * The platform's calls on the BN SDK: init (IDs, the server's init data, one-key login, the
 * game's permissions), login and its check by the game's server, logout, exit and the game
 * activity's lifecycle. Codes: see the constants; failures carry {"msg"}.
 */
public class YH_Common {
    public static final int LOGIN_SUCCESS = 0;
    public static final int LOGIN_CANCEL = 2;
    public static final int LOGOUT = 6;
    public static final int LOGIN_VERIFIED = 7;
    public static final int EXIT = 10;
    public static final int INIT_SUCCESS = 64;
    public static final int FAILED = -1;

    private static final String TAG = "YH_Common";
    private static final YH_Common instance = new YH_Common();
    /** The game's login callback; logout answers it too. */
    private ICallback loginCallback;

    public static YH_Common getInstance() {
        return instance;
    }

    /** The root switch and the custom config text mean nothing to the BN SDK. */
    public void init(Activity activity, int orientation, boolean isRootOpen, String customConfigInfo, ICallback callback) {
        init(activity, new InitConfig(orientation), callback);
    }

    public void init(final Activity activity, final InitConfig initConfig, final ICallback callback) {
        BnSdkStateManager.getInstance().initContext = activity;
        SdkManager.getInstance().init(activity);
        BnConstant.init(activity);
        new BnHttpHelper.Builder().build().doPost(BnConstant.INIT_URL, new HashMap<String, Object>(), new HttpCallBack<String>() {
            @Override
            public void onSuccess(String data, int code, String url) {
                JSONObject json;
                try {
                    json = new JSONObject(data);
                } catch (Exception e) {
                    json = new JSONObject();
                }
                BnSdkData.getInstance().setInitData(BnSdkData.InitData.fromJson(json));
                if ("1".equals(BnSdkData.getInstance().getInitData().use_one_click_login)) {
                    PhoneLoginManager.getInstance().init2(activity.getApplicationContext());
                }
                PermissionManager.getInstance().onRequestRunPermission(activity,
                        initConfig == null ? null : initConfig.getPermissions(), new ICallback() {
                            @Override
                            public void onFinished(int code, JSONObject data) {
                                callback.onFinished(INIT_SUCCESS, BN_SdkAdapter.jsonMsg("初始化成功"));
                            }
                        });
            }

            @Override
            public void onError(String data, int code, String msg) {
                super.onError(data, code, msg);
                callback.onFinished(FAILED, BN_SdkAdapter.jsonMsg(msg));
            }
        });
    }

    /** The BN login screens; they answer LOGIN_SUCCESS {"sid","extra"} or LOGIN_CANCEL. */
    public void login(Activity activity, ICallback callback) {
        loginCallback = callback;
        LoginSDK.getInstance().login(activity, callback);
    }

    public void onLoginRsp(String result, ICallback callback) {
        onLoginRsp(result, null, callback);
    }

    /**
     * result: the game server's answer to its login check, JSON whose "code" (or "ret") is 0 when
     * the account is verified; anything else is refused with the answer's "msg".
     */
    public void onLoginRsp(String result, HashMap<String, Object> charge, ICallback callback) {
        String code = BN_SdkAdapter.getJsonValue(result, "code", BN_SdkAdapter.getJsonValue(result, "ret", ""));
        String msg = BN_SdkAdapter.getJsonValue(result, "msg", "");
        if ("0".equals(code)) {
            callback.onFinished(LOGIN_VERIFIED, BN_SdkAdapter.jsonMsg(StringUtils.isEmpty(msg) ? "登录验证成功" : msg));
        } else {
            callback.onFinished(FAILED, BN_SdkAdapter.jsonMsg(StringUtils.isEmpty(msg) ? "登录验证失败" : msg));
        }
    }

    /** Clears the session; the login callback (and this one) hear LOGOUT. */
    public void logout(Activity activity, ICallback callback) {
        LoginSDK.getInstance().logout();
        JSONObject msg = BN_SdkAdapter.jsonMsg("已退出登录");
        if (loginCallback != null) {
            loginCallback.onFinished(LOGOUT, msg);
        }
        if (callback != null && callback != loginCallback) {
            callback.onFinished(LOGOUT, msg);
        }
    }

    public void buy(Activity activity, HashMap<String, Object> params, ICallback callback) {
        // account services: issue 5
    }

    public void showGameSpirit(Activity activity) {
        // account services: issue 5
    }

    public void showSvipWindow(Activity activity) {
        // account services: issue 5
    }

    /** The BN SDK keeps nothing to close: the game may quit. */
    public void exit(Activity activity, ICallback callback) {
        callback.onFinished(EXIT, BN_SdkAdapter.jsonMsg("退出游戏"));
    }

    public void showRealName(Activity activity, ICallback callback) {
        // account services: issue 5
    }

    public void getUserInfo(Activity activity, ICallback callback) {
        // account services: issue 5
    }

    public void updateUserInfo(Activity activity, HashMap<String, Object> params) {
        // account services: issue 5
    }

    public void setOnRnListener(Activity activity, ICallback callback) {
        // account services: issue 5
    }

    /** The game's activity: the SDK's screens and dialogs open over it. */
    public void onCreate(Activity activity) {
        trace("onCreate", activity);
        BnSdkStateManager.getInstance().init(activity);
        BnSdkStateManager.getInstance().loginContext = activity;
    }

    public void onStart(Activity activity) {
        trace("onStart", activity);
    }

    public void onRestart(Activity activity) {
        trace("onRestart", activity);
    }

    public void onPause(Activity activity) {
        trace("onPause", activity);
    }

    public void onResume(Activity activity) {
        trace("onResume", activity);
        // account services: issue 5 (the state of an order the game went to pay)
    }

    public void onStop(Activity activity) {
        trace("onStop", activity);
    }

    /** The SDK's views over this activity close with it. */
    public void onDestroy(Activity activity) {
        trace("onDestroy", activity);
        if (PhoneLoginManager.getInstance().isLoginViewShowing()) {
            PhoneLoginManager.getInstance().closeLoginView();
        }
        BnSdkStateManager state = BnSdkStateManager.getInstance();
        if (state.loginContext == activity) {
            state.loginContext = null;
        }
        if (state.initContext == activity) {
            state.initContext = null;
        }
    }

    public void onNewIntent(Activity activity, Intent intent) {
        trace("onNewIntent " + intent, activity);
    }

    public void onWindowFocusChanged(Activity activity, boolean hasFocus) {
        trace("onWindowFocusChanged " + hasFocus, activity);
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        trace("onActivityResult " + requestCode + " " + resultCode, activity);
    }

    public void onUploadCreateRole(Activity activity, HashMap<String, Object> roleInfo) {
        // account services: issue 5
    }

    public void onLoginRoleInfo(Activity activity, HashMap<String, Object> roleInfo) {
        // account services: issue 5
    }

    public void onUpdateRoleInfo(Activity activity, HashMap<String, Object> roleInfo) {
        // account services: issue 5
    }

    public void onReportTaskEvent(Activity activity, String eventValue, HashMap<String, Object> data) {
        // account services: issue 5
    }

    public void onBuyItem(Activity activity, HashMap<String, Object> itemInfo, HashMap<String, Object> extendParams) {
        // account services: issue 5
    }

    private static void trace(String event, Activity activity) {
        BnLog.d(TAG, event + " " + activity.getClass().getName());
    }
}
