/*
 * Maps the platform's game-facing calls onto the BN SDK. init loads the IDs and the server's init
 * data, then runs the game's permission request before it reports INIT_SUCCESS. login, real name
 * and user info go through LoginSDK and MainModel with the account LoginSDK holds. buy creates an
 * order, opens the pay plugin and checks that order on the game's next onResume. This singleton
 * keeps the state these calls share: the login callback that logout also answers, the pending
 * order with its account and callback, and the real-name listener. Lifecycle calls mostly log;
 * onCreate sets the SDK's contexts and onDestroy clears them.
 */
package prj.iyinghun.platform.sdk.manager;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;

import com.jaltano.bn.bnfloat.FloatWindowManager;
import com.jaltano.bn.envelope.EnvelopeManager;
import com.jaltano.bn.login.LoginSDK;
import com.jaltano.bn.login.manager.PhoneLoginManager;
import com.jaltano.bn.ui.VerifyNameFragment;
import com.jaltano.sdk.entity.BnConstant;
import com.jaltano.sdk.entity.BnSdkData;
import com.jaltano.sdk.model.MainModel;
import com.jaltano.sdk.network.BnHttpHelper;
import com.jaltano.sdk.network.HttpCallBack;
import com.jaltano.sdk.platform.BN_SdkAdapter;
import com.jaltano.sdk.statistics.BnLog;
import com.jaltano.sdk.utils.BnBugCrashUtils;
import com.jaltano.sdk.utils.BnSdkStateManager;
import com.jaltano.sdk.utils.SdkManager;
import com.jaltano.sdk.utils.StringUtils;
import com.jaltano.sdk.utils.ToastUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

import prj.iyinghun.platform.sdk.iapi.ICallback;

/**
 * The platform's calls on the BN SDK: init (IDs, the server's init data, one-key login, the
 * game's permissions), login and its check by the game's server, logout, exit and the game
 * activity's lifecycle. Codes: see the constants; failures carry {"msg"}.
 */
public class YH_Common {
    public static final int LOGOUT = 6;
    public static final int LOGIN_VERIFIED = 7;
    public static final int EXIT = 10;
    public static final int INIT_SUCCESS = 64;
    public static final int FAILED = -1;

    private static final String TAG = "YH_Common";
    private static final YH_Common instance = new YH_Common();
    /** The game's login callback; logout answers it too. */
    private ICallback loginCallback;

    // account services: codes, the WeChat pay plugin, the order being paid, the real-name listener
    public static final int BUY_PAID = 32;
    public static final int BUY_UNPAID = 34;
    /**
     * REAL_NAME_OK and USER_INFO_OK share the value 1, so a callback tells them apart only by
     * which call it was passed to.
     */
    public static final int REAL_NAME_FAILED = 0;
    public static final int REAL_NAME_OK = 1;
    public static final int REAL_NAME_ALREADY = 2;
    public static final int USER_INFO_OK = 1;
    /**
     * The plugin is reached by an explicit component in another package, so it must be installed
     * as its own app; if it is not, buy reports FAILED.
     */
    private static final String PAY_PLUGIN_PACKAGE = "com.briraro.psdk00998";
    private static final String PAY_PLUGIN_ACTIVITY = "com.jaltano.payplugin.WxActivity";
    /** The order the game went to pay in the plugin: its state is asked on the game's next resume. */
    private String pendingOrderId;
    /**
     * Kept with the order so the query on resume uses the account that placed it, even if the
     * session changed in between.
     */
    private LoginSDK.LoginData pendingAccount;
    private ICallback pendingBuyCallback;
    /** The game's real-name listener: hears REAL_NAME_OK when the account is or becomes verified. */
    private ICallback rnListener;

    public static YH_Common getInstance() {
        return instance;
    }

    /** The root switch and the custom config text mean nothing to the BN SDK. */
    public void init(Activity activity, int orientation, boolean isRootOpen, String customConfigInfo, ICallback callback) {
        // InitConfig keeps nothing of the orientation, and this config has no permissions, so this
        // init asks for none and answers once the server's init data has arrived.
        init(activity, new InitConfig(orientation), callback);
    }

    public void init(final Activity activity, final InitConfig initConfig, final ICallback callback) {
        // initContext is set before anything else so other SDK code can reach the activity that
        // ran init; onDestroy clears it when that activity goes.
        BnSdkStateManager.getInstance().initContext = activity;
        // SdkManager.init sets the application context and reads the manifest IDs before the init
        // post is sent with an empty form.
        SdkManager.getInstance().init(activity);
        BnConstant.init(activity);
        new BnHttpHelper.Builder().build().doPost(BnConstant.INIT_URL, new HashMap<String, Object>(), new HttpCallBack<String>() {
            @Override
            public void onSuccess(String data, int code, String url) {
                JSONObject json;
                // A body that is not JSON becomes an empty object, so init data is still built and
                // stored, and init still goes on to succeed.
                try {
                    json = new JSONObject(data);
                } catch (Exception e) {
                    json = new JSONObject();
                }
                BnSdkData.getInstance().setInitData(BnSdkData.InitData.fromJson(json));
                // One-key login is prepared only when the server sends use_one_click_login as the
                // text "1".
                if ("1".equals(BnSdkData.getInstance().getInitData().use_one_click_login)) {
                    PhoneLoginManager.getInstance().init(activity.getApplicationContext());
                }
                // A null config or list makes PermissionManager answer at once; for permissions it
                // has to ask, the answer waits until the host relays the system's result to it.
                PermissionManager.getInstance().onRequestRunPermission(activity,
                        initConfig == null ? null : initConfig.getPermissions(), new ICallback() {
                            @Override
                            public void onFinished(int code, JSONObject data) {
                                // The permission code and lists are dropped, so init reports
                                // INIT_SUCCESS whether the permissions were granted or denied.
                                callback.onFinished(INIT_SUCCESS, BN_SdkAdapter.jsonMsg("初始化成功"));
                            }
                        });
            }

            @Override
            public void onError(String data, int code, String msg) {
                // HttpCallBack's own error handling runs first; the game then hears FAILED with
                // the message from the failed request.
                super.onError(data, code, msg);
                callback.onFinished(FAILED, BN_SdkAdapter.jsonMsg(msg));
            }
        });
    }

    /** The BN login screens; they answer 0 {"sid","extra"} or 2 (closed). */
    public void login(Activity activity, ICallback callback) {
        // Stored so that logout can answer the same callback later; each new login replaces it.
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
        // "ret" is only the fallback for "code", so with {"code":1,"ret":0} the 1 decides and
        // login is refused; the check is against the text "0".
        String code = BN_SdkAdapter.getJsonValue(result, "code", BN_SdkAdapter.getJsonValue(result, "ret", ""));
        String msg = BN_SdkAdapter.getJsonValue(result, "msg", "");
        if ("0".equals(code)) {
            // A blank message from the game's server is replaced by a fixed success text, and a
            // blank failure message by a fixed failure text.
            callback.onFinished(LOGIN_VERIFIED, BN_SdkAdapter.jsonMsg(StringUtils.isEmpty(msg) ? "登录验证成功" : msg));
        } else {
            callback.onFinished(FAILED, BN_SdkAdapter.jsonMsg(StringUtils.isEmpty(msg) ? "登录验证失败" : msg));
        }
    }

    /** Clears the session; the login callback (and this one) hear LOGOUT. */
    public void logout(Activity activity, ICallback callback) {
        // The session is cleared before anyone is told, so a callback that reads the login data
        // finds none.
        LoginSDK.getInstance().logout();
        JSONObject msg = BN_SdkAdapter.jsonMsg("已退出登录");
        if (loginCallback != null) {
            loginCallback.onFinished(LOGOUT, msg);
        }
        // The identity check keeps a game that passes its login callback again from hearing LOGOUT
        // twice; if login was never called, only this callback hears it.
        if (callback != null && callback != loginCallback) {
            callback.onFinished(LOGOUT, msg);
        }
    }

    public void buy(Activity activity, HashMap<String, Object> params, ICallback callback) {
        // Without a login the game hears FAILED at once and no order is created.
        final LoginSDK.LoginData account = LoginSDK.getInstance().getLoginData();
        if (account == null) {
            callback.onFinished(FAILED, BN_SdkAdapter.jsonMsg("请先登录"));
            return;
        }
        // createOrder gets the game's params as given; its answer supplies the plugin's app id,
        // mini id and path, and the order id.
        new MainModel().createOrder(account.user_id, account.token, params, new HttpCallBack<String>() {
            @Override
            public void onSuccess(String data, int code, String url) {
                Intent intent = new Intent();
                intent.setComponent(new ComponentName(PAY_PLUGIN_PACKAGE, PAY_PLUGIN_ACTIVITY));
                intent.putExtra("app_id", BN_SdkAdapter.getJsonValue(data, "wx_app_id"));
                intent.putExtra("mini_id", BN_SdkAdapter.getJsonValue(data, "mini_id"));
                intent.putExtra("mini_url", BN_SdkAdapter.getJsonValue(data, "mini_path"));
                intent.putExtra("package_name", activity.getPackageName());
                try {
                    // If no activity matches the plugin component, the caller hears FAILED and
                    // nothing becomes pending.
                    activity.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    callback.onFinished(FAILED, BN_SdkAdapter.jsonMsg("请先安装支付插件"));
                    return;
                }
                // These are set only after the plugin has started, so the game's next onResume,
                // normally when the player comes back from the plugin, queries this order.
                pendingOrderId = BN_SdkAdapter.getJsonValue(data, "order_id");
                pendingAccount = account;
                pendingBuyCallback = callback;
            }

            @Override
            public void onError(String data, int code, String msg) {
                super.onError(data, code, msg);
                callback.onFinished(FAILED, BN_SdkAdapter.jsonMsg(msg));
            }
        });
    }

    public void showGameSpirit(Activity activity) {
        LoginSDK.LoginData account = LoginSDK.getInstance().getLoginData();
        if (account == null) {
            // Without a login only a toast appears; the game gets no callback.
            ToastUtils.show(activity, "请先登录");
            return;
        }
        FloatWindowManager.getInstance().show(activity, account.username);
    }

    public void showSvipWindow(Activity activity) {
        BnSdkData.InitData initData = BnSdkData.getInstance().getInitData();
        // Init data not yet loaded and an empty svip_url both give the same toast; otherwise the
        // URL opens in whatever app handles ACTION_VIEW.
        if (initData == null || StringUtils.isEmpty(initData.svip_url)) {
            ToastUtils.show(activity, "暂未开放");
            return;
        }
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(initData.svip_url)));
        } catch (ActivityNotFoundException e) {
            ToastUtils.show(activity, "无法打开页面");
        }
    }

    /** The BN SDK keeps nothing to close: the game may quit. */
    public void exit(Activity activity, ICallback callback) {
        // Answers EXIT at once and shows nothing.
        callback.onFinished(EXIT, BN_SdkAdapter.jsonMsg("退出游戏"));
    }

    public void showRealName(Activity activity, ICallback callback) {
        LoginSDK.LoginData account = LoginSDK.getInstance().getLoginData();
        if (account == null) {
            callback.onFinished(REAL_NAME_FAILED, BN_SdkAdapter.jsonMsg("请先登录"));
            return;
        }
        new MainModel().getUserInfo(account.user_id, account.token, new MainModel.UserInfoCallBack() {
            @Override
            public void finish(JSONObject info, String msg) {
                // A null info means the user-info request failed and msg says why; is_real_name 1
                // sends the info itself back with REAL_NAME_ALREADY.
                if (info == null) {
                    callback.onFinished(REAL_NAME_FAILED, BN_SdkAdapter.jsonMsg(msg));
                } else if (info.optInt("is_real_name") == 1) {
                    callback.onFinished(REAL_NAME_ALREADY, info);
                } else {
                    // Otherwise the verify screen opens; whatever code it returns goes to the
                    // caller, and a REAL_NAME_OK also reaches the listener set by setOnRnListener.
                    VerifyNameFragment fragment = VerifyNameFragment.newInstance();
                    fragment.setCallback(new ICallback() {
                        @Override
                        public void onFinished(int code, JSONObject data) {
                            callback.onFinished(code, data);
                            if (code == REAL_NAME_OK && rnListener != null) {
                                rnListener.onFinished(REAL_NAME_OK, data);
                            }
                        }
                    });
                    // commitAllowingStateLoss lets the fragment be added even when the network
                    // answer arrives after the activity has saved its state, where a plain commit
                    // would throw.
                    activity.getFragmentManager().beginTransaction().add(fragment, VerifyNameFragment.TAG).commitAllowingStateLoss();
                }
            }
        });
    }

    public void getUserInfo(Activity activity, ICallback callback) {
        LoginSDK.LoginData account = LoginSDK.getInstance().getLoginData();
        if (account == null) {
            callback.onFinished(FAILED, BN_SdkAdapter.jsonMsg("请先登录"));
            return;
        }
        new MainModel().getUserInfo(account.user_id, account.token, new MainModel.UserInfoCallBack() {
            @Override
            public void finish(JSONObject info, String msg) {
                if (info == null) {
                    callback.onFinished(FAILED, BN_SdkAdapter.jsonMsg(msg));
                } else {
                    // On success the server's user-info object is passed through as the data.
                    callback.onFinished(USER_INFO_OK, info);
                }
            }
        });
    }

    public void updateUserInfo(Activity activity, HashMap<String, Object> params) {
        LoginSDK.LoginData account = LoginSDK.getInstance().getLoginData();
        // Without a login the update is dropped with only a warning, and the game hears nothing in
        // either case.
        if (account == null) {
            BnLog.w(TAG, "updateUserInfo: not logged in");
            return;
        }
        new MainModel().updateUserInfo(account.user_id, account.token, params, new HttpCallBack<String>() {
            @Override
            public void onSuccess(String data, int code, String url) {
                BnLog.d(TAG, "updateUserInfo success");
            }
        });
    }

    public void setOnRnListener(Activity activity, ICallback callback) {
        // The listener is stored even with nobody logged in, so a later real-name success from
        // showRealName still reaches it.
        rnListener = callback;
        LoginSDK.LoginData account = LoginSDK.getInstance().getLoginData();
        if (account == null) {
            return;
        }
        new MainModel().getUserInfo(account.user_id, account.token, new MainModel.UserInfoCallBack() {
            @Override
            public void finish(JSONObject info, String msg) {
                // rnListener == callback stops an answer for a listener replaced while the request
                // ran; an account not yet verified stays silent here.
                if (info != null && info.optInt("is_real_name") == 1 && rnListener == callback) {
                    callback.onFinished(REAL_NAME_OK, info);
                }
            }
        });
    }

    /** The game's activity: the SDK's screens and dialogs open over it. */
    public void onCreate(Activity activity) {
        trace("onCreate", activity);
        // The application context is reset from this activity, which also becomes loginContext, so
        // the SDK's screens open over the activity created last.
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
        // Any resume with an order pending starts the query, and the query clears the pending
        // fields, so each order is queried once whether or not it was paid.
        if (pendingOrderId != null) {
            queryPendingOrder();
        }
    }

    public void onStop(Activity activity) {
        trace("onStop", activity);
    }

    /** The SDK's views over this activity close with it. */
    public void onDestroy(Activity activity) {
        trace("onDestroy", activity);
        // A phone-login view that is still showing is closed so it does not outlive its activity.
        if (PhoneLoginManager.getInstance().isLoginViewShowing()) {
            PhoneLoginManager.getInstance().closeLoginView();
        }
        BnSdkStateManager state = BnSdkStateManager.getInstance();
        // Each context is cleared only if it is this activity, so destroying another activity
        // leaves the current ones in place.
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

    /**
     * Role creation, role login and role updates all go through the same EnvelopeManager upload.
     */
    public void onUploadCreateRole(Activity activity, HashMap<String, Object> roleInfo) {
        EnvelopeManager.getInstance().uploadRoleInfo(activity, roleInfo);
    }

    public void onLoginRoleInfo(Activity activity, HashMap<String, Object> roleInfo) {
        EnvelopeManager.getInstance().uploadRoleInfo(activity, roleInfo);
    }

    public void onUpdateRoleInfo(Activity activity, HashMap<String, Object> roleInfo) {
        EnvelopeManager.getInstance().uploadRoleInfo(activity, roleInfo);
    }

    public void onReportTaskEvent(Activity activity, String eventValue, HashMap<String, Object> data) {
        // A null map is sent as the text {}; otherwise the map's entries become a JSON object sent
        // under the game's event name.
        BnBugCrashUtils.uploadEvent(eventValue, data == null ? "{}" : new JSONObject(data).toString());
    }

    public void onBuyItem(Activity activity, HashMap<String, Object> itemInfo, HashMap<String, Object> extendParams) {
        // Both maps go under item_info and extend_params, each null map becoming an empty object,
        // and are sent as the event buy_item.
        JSONObject event = new JSONObject();
        try {
            event.put("item_info", itemInfo == null ? new JSONObject() : new JSONObject(itemInfo));
            event.put("extend_params", extendParams == null ? new JSONObject() : new JSONObject(extendParams));
        } catch (JSONException e) {
            // A JSON error is only logged; the event is still sent with whatever keys were put.
            BnLog.catchLog(e);
        }
        BnBugCrashUtils.uploadEvent("buy_item", event.toString());
    }

    /** The state of the order the game went to pay: paid BUY_PAID, unpaid BUY_UNPAID, else FAILED. */
    private void queryPendingOrder() {
        // The pending fields are copied and cleared before the request, so a resume while the
        // query runs does not query the same order again.
        final ICallback callback = pendingBuyCallback;
        final String orderId = pendingOrderId;
        LoginSDK.LoginData account = pendingAccount;
        pendingOrderId = null;
        pendingAccount = null;
        pendingBuyCallback = null;
        // buy sets pendingAccount together with pendingOrderId, and this runs only when an order
        // is pending, so the account here is the one that placed the order.
        new MainModel().queryOrder(account.user_id, account.token, orderId, new HttpCallBack<String>() {
            @Override
            public void onSuccess(String data, int code, String url) {
                HashMap<String, String> result = new HashMap<>();
                result.put("order_id", orderId);
                // Only status "1" counts as paid; any other value, a missing one included, gives
                // BUY_UNPAID, and both answers carry the order id.
                if ("1".equals(BN_SdkAdapter.getJsonValue(data, "status"))) {
                    result.put("msg", "支付成功");
                    callback.onFinished(BUY_PAID, BN_SdkAdapter.jsonMsg(result));
                } else {
                    result.put("msg", "支付未完成");
                    callback.onFinished(BUY_UNPAID, BN_SdkAdapter.jsonMsg(result));
                }
            }

            @Override
            public void onError(String data, int code, String msg) {
                super.onError(data, code, msg);
                callback.onFinished(FAILED, BN_SdkAdapter.jsonMsg(msg));
            }
        });
    }

    private static void trace(String event, Activity activity) {
        // The activity's class name shows in the log which activity made each lifecycle call.
        BnLog.d(TAG, event + " " + activity.getClass().getName());
    }
}
