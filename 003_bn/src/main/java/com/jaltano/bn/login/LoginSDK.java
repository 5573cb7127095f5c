/*
 * One shared instance holds the logged-in account in memory. login records the activity in
 * BnSdkStateManager, runs BnConstant.init, initializes SdkManager when its appId is still empty,
 * then opens a LoginControlle on the UI thread. After a successful login that controller calls
 * setLoginData. logout clears both this field and BnSdkData.
 */
package com.jaltano.bn.login;

import android.app.Activity;

import com.jaltano.bn.login.controlle.LoginControlle;
import com.jaltano.sdk.entity.BnConstant;
import com.jaltano.sdk.entity.BnSdkData;
import com.jaltano.sdk.utils.BnSdkStateManager;
import com.jaltano.sdk.utils.SdkManager;
import com.jaltano.sdk.utils.StringUtils;

import prj.iyinghun.platform.sdk.iapi.ICallback;

/**
 * The BN login: opens the login screens over the game's activity and keeps the logged-in account.
 * The callback hears 0 {"sid": token, "extra": "{\"user_id\",\"username\"}"} or 2 {"msg"} (closed).
 */
public class LoginSDK {
    private static final LoginSDK instance = new LoginSDK();
    /**
     * Null until setLoginData runs; isLogin depends only on this field.
     */
    private LoginData loginData;

    /** The logged-in account. */
    public static class LoginData {
        public String user_id;
        public String username;
        public String token;
        public String phone;
    }

    public static LoginSDK getInstance() {
        return instance;
    }

    public void login(final Activity activity, final ICallback callback) {
        // Set before the init calls, so they and the login screens can use this activity.
        BnSdkStateManager.getInstance().loginContext = activity;
        BnConstant.init(activity);
        if (StringUtils.isEmpty(SdkManager.getInstance().getSdkInfo().appId)) {
            SdkManager.getInstance().init(activity);
        }
        // The dialog and its screens must be created on the UI thread; if login is already called
        // on it, runOnUiThread runs the task at once.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new LoginControlle(activity, callback).open();
            }
        });
    }

    /** null when logged out. */
    public LoginData getLoginData() {
        return loginData;
    }

    /** Keeps the account a login gave, here and in BnSdkData. */
    public void setLoginData(LoginData data) {
        // data must not be null: the next lines read its fields directly.
        loginData = data;
        // The same token, user_id and username go into two BnSdkData shapes: accessToken here,
        // token and uid below. phone is not passed on.
        BnSdkData.LoginVerifiData verifiData = new BnSdkData.LoginVerifiData();
        verifiData.accessToken = data.token;
        verifiData.user_id = data.user_id;
        verifiData.username = data.username;
        BnSdkData.getInstance().setLoginVerifiData(verifiData);
        BnSdkData.ChannelLoginEntity channelLoginEntity = new BnSdkData.ChannelLoginEntity();
        channelLoginEntity.token = data.token;
        channelLoginEntity.username = data.username;
        channelLoginEntity.uid = data.user_id;
        BnSdkData.getInstance().setChannelLoginEntity(channelLoginEntity);
    }

    public void logout() {
        loginData = null;
        BnSdkData.getInstance().clearLogin();
    }

    public boolean isLogin() {
        return loginData != null;
    }
}
