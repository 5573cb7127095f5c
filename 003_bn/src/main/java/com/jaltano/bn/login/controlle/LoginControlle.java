package com.jaltano.bn.login.controlle;

import android.app.Activity;
import android.app.Fragment;

import com.jaltano.bn.db.UserInfoService;
import com.jaltano.bn.login.LoginSDK;
import com.jaltano.bn.login.manager.PhoneLoginManager;
import com.jaltano.bn.login.ui.AccountLoginFragment;
import com.jaltano.bn.login.ui.ILoginView;
import com.jaltano.bn.login.ui.LoginHostDialog;
import com.jaltano.bn.login.ui.PhoneLoginFragment;
import com.jaltano.bn.login.ui.PhoneVerifyFragment;
import com.jaltano.bn.login.ui.UserLoginFragment;
import com.jaltano.sdk.entity.BnConstant;
import com.jaltano.sdk.entity.SqlDataEntity;
import com.jaltano.sdk.network.BnHttpHelper;
import com.jaltano.sdk.network.HttpCallBack;
import com.jaltano.sdk.platform.BN_SdkAdapter;
import com.jaltano.sdk.statistics.BnLog;
import com.jaltano.sdk.utils.StringUtils;
import com.jaltano.sdk.utils.ToastUtils;

import org.json.JSONObject;

import java.io.Serializable;
import java.util.HashMap;

import prj.iyinghun.platform.sdk.iapi.ICallback;

/**
 * Runs one login: opens the host, switches its screens by tag, signs in with the BN server and
 * answers the game once: 0 {"sid","extra"} after a login (the account saved, LoginSDK and BnSdkData
 * filled, the screens closed), 2 {"msg"} when the screens are closed.
 */
public class LoginControlle implements Serializable {
    private transient Activity activity;
    private transient ICallback callback;
    private transient LoginHostDialog host;
    private SqlDataEntity userSqlEntity;
    private SqlDataEntity phoneSqlEntity;
    private String oldTag;
    private boolean finished;

    public LoginControlle(Activity activity, ICallback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    /** Shows the host over the activity; its first screen is the stored accounts ("user_login"). */
    public void open() {
        host = LoginHostDialog.newInstance(this);
        host.show(activity.getFragmentManager(), LoginHostDialog.TAG);
    }

    /**
     * Puts the screen of tag `to` in the host in place of the current one (`from`, kept as the old
     * tag). Tags: user_login, phone_login, phone_verify, and main_login / username_login (the
     * account screen). direction (0 forward, 1 back) only says which way the user went.
     */
    public void showFragment(String from, String to, int direction) {
        if (host == null || !host.isAdded()) {
            return;
        }
        Fragment fragment;
        if ("user_login".equals(to)) {
            UserLoginFragment f = UserLoginFragment.newInstance();
            f.setLoginController(this);
            fragment = f;
        } else if ("phone_login".equals(to)) {
            PhoneLoginFragment f = PhoneLoginFragment.newInstance();
            f.setController(this);
            fragment = f;
        } else if ("phone_verify".equals(to)) {
            PhoneVerifyFragment f = PhoneVerifyFragment.newInstance();
            f.setController(this);
            fragment = f;
        } else if ("main_login".equals(to) || "username_login".equals(to)) {
            AccountLoginFragment f = AccountLoginFragment.newInstance(to);
            f.setController(this);
            fragment = f;
        } else {
            BnLog.w("LoginControlle", "no screen for tag " + to);
            return;
        }
        BnLog.d("LoginControlle", "showFragment " + from + " -> " + to + ", direction " + direction);
        oldTag = from;
        host.getChildFragmentManager().beginTransaction()
                .replace(host.getContainerId(), fragment, to)
                .commitAllowingStateLoss();
    }

    /** Closes the screens and answers 2. */
    public void close() {
        dismiss();
        answer(2, BN_SdkAdapter.jsonMsg("关闭登录页面"));
    }

    public String getOldTag() {
        return oldTag;
    }

    public void initUserSqlEntity() {
        userSqlEntity = new SqlDataEntity();
    }

    public SqlDataEntity getUserSqlEntity() {
        return userSqlEntity;
    }

    public void initPhoneSqlEntity() {
        phoneSqlEntity = new SqlDataEntity();
        phoneSqlEntity.type = "1";
    }

    public SqlDataEntity getPhoneSqlEntity() {
        return phoneSqlEntity;
    }

    /** Logs in with a stored account's token; a refused token sends the user to sign in again. */
    public void saveLogin(final SqlDataEntity entity) {
        userSqlEntity = entity;
        HashMap<String, Object> params = new HashMap<>();
        params.put("username", entity.username);
        params.put("token", entity.token == null ? "" : entity.token);
        post(BnConstant.TOKEN_LOGIN, params, new LoginCallBack(entity.type) {
            @Override
            public void onError(String data, int code, String msg) {
                super.onError(data, code, msg);
                if (code > 0) {
                    showFragment("user_login", "1".equals(entity.type) ? "phone_login" : "username_login", 0);
                }
            }
        });
    }

    public void loginFromUsername(String username, String password) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("username", username);
        params.put("password", password);
        post(BnConstant.USER_LOGIN, params, new LoginCallBack("0"));
    }

    /** A new guest account from the server; its username and password are shown once. */
    public void loginFromFast() {
        post(BnConstant.FAST_LOGIN, new HashMap<String, Object>(), new LoginCallBack("0") {
            @Override
            public void onSuccess(String data, int code, String url) {
                ToastUtils.show(activity, "账号：" + BN_SdkAdapter.getJsonValue(data, "username")
                        + " 密码：" + BN_SdkAdapter.getJsonValue(data, "password"));
                super.onSuccess(data, code, url);
            }
        });
    }

    /** Keeps the number and goes on to the code screen, which sends the SMS. */
    public void enterSendMessage(String phone) {
        if (phoneSqlEntity == null) {
            initPhoneSqlEntity();
        }
        phoneSqlEntity.phone = phone;
        showFragment("phone_login", "phone_verify", 0);
    }

    /** Sends a code to the kept number; the listener hears 1 when sent, 0 otherwise. */
    public void sendMessage(final Activity activity, final String type, final ILoginView.SmsResultListener listener) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("phone", phoneSqlEntity == null ? "" : phoneSqlEntity.phone);
        post(BnConstant.SEND_SMS, params, new HttpCallBack<String>() {
            @Override
            public void onSuccess(String data, int code, String url) {
                listener.onSmsResult(type, 1, data);
            }

            @Override
            public void onError(String data, int code, String msg) {
                super.onError(data, code, msg);
                ToastUtils.show(activity, msg);
                listener.onSmsResult(type, 0, msg);
            }
        });
    }

    /** Logs in with the kept number and the code it received. */
    public void verifyFromPhone(Activity activity, String type, String verifyCode, String extra) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("phone", phoneSqlEntity == null ? "" : phoneSqlEntity.phone);
        params.put("code", verifyCode);
        post(BnConstant.SMS_LOGIN, params, new LoginCallBack("1"));
    }

    /** Trades the one-key SDK's token for the account of its number; the callback hears 0 or the refusal. */
    public void syOneKeyLogin(String token, String extra, final ICallback resultCallback) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("token", token);
        post(BnConstant.ONE_KEY_LOGIN, params, new LoginCallBack("1") {
            @Override
            public void onSuccess(String data, int code, String url) {
                resultCallback.onFinished(0, BN_SdkAdapter.jsonMsg("登录成功"));
                super.onSuccess(data, code, url);
            }

            @Override
            public void onError(String data, int code, String msg) {
                super.onError(data, code, msg);
                resultCallback.onFinished(code, BN_SdkAdapter.jsonMsg(msg));
            }
        });
    }

    /** A sign-in answer: the account (of this type) logs in, a refusal is shown. */
    private class LoginCallBack extends HttpCallBack<String> {
        private final String type;

        LoginCallBack(String type) {
            this.type = type;
        }

        @Override
        public void onSuccess(String data, int code, String url) {
            onLogin(data, type);
        }

        @Override
        public void onError(String data, int code, String msg) {
            super.onError(data, code, msg);
            ToastUtils.show(activity, msg);
        }
    }

    private void post(String url, HashMap<String, Object> params, HttpCallBack<String> callBack) {
        new BnHttpHelper.Builder().build().doPost(url, params, callBack);
    }

    /** A login the server accepted: save the account, fill the session, close, answer 0. */
    private void onLogin(String data, String type) {
        if (finished) {
            return;
        }
        SqlDataEntity entity = new SqlDataEntity();
        entity.user_id = BN_SdkAdapter.getJsonValue(data, "user_id");
        entity.username = BN_SdkAdapter.getJsonValue(data, "username");
        entity.phone = BN_SdkAdapter.getJsonValue(data, "phone");
        entity.token = BN_SdkAdapter.getJsonValue(data, "token");
        entity.type = type;
        if ("1".equals(type) && StringUtils.isEmpty(entity.phone) && phoneSqlEntity != null) {
            entity.phone = phoneSqlEntity.phone;
        }
        UserInfoService.save(entity);

        LoginSDK.LoginData loginData = new LoginSDK.LoginData();
        loginData.user_id = entity.user_id;
        loginData.username = entity.username;
        loginData.token = entity.token;
        loginData.phone = entity.phone;
        LoginSDK.getInstance().setLoginData(loginData);

        dismiss();
        JSONObject result = new JSONObject();
        try {
            JSONObject extra = new JSONObject();
            extra.put("user_id", entity.user_id);
            extra.put("username", entity.username);
            result.put("sid", entity.token);
            result.put("extra", extra.toString());
        } catch (Exception e) {
            BnLog.catchLog(e);
        }
        answer(0, result);
    }

    private void dismiss() {
        PhoneLoginManager.getInstance().resetShowing(false);
        if (host != null && host.isAdded()) {
            host.dismissAllowingStateLoss();
        }
    }

    private void answer(int code, JSONObject data) {
        if (finished) {
            return;
        }
        finished = true;
        if (callback != null) {
            callback.onFinished(code, data);
        }
    }
}
