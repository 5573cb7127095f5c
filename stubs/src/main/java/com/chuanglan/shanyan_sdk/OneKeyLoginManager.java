/*
 * Stand-in for the ShanYan one-key login SDK's com.chuanglan.shanyan_sdk.OneKeyLoginManager (outside
 * SDK, not served by any registry). The real SDK asks the mobile operator for the phone's number and
 * shows an auth page whose login button yields a token the app's server trades for that number.
 * This stand-in asks no operator and draws no page: the page is a state, and the run presses its
 * buttons. The token is "sy-" + the phone number, which the BN server stand-in reads back.
 *
 * Rules: answers go to the listeners on the main thread. init with a non-empty app id → 1022, else
 * 1023. getPhoneInfo → 1022 once initialized, else 1023. openLoginAuth(isFinish, open, login) opens
 * the page (privacy checkbox as the theme's setPrivacyState) and answers open with 1000; before init
 * it answers 1023 {"message":...} and the page stays closed. With isFinish the page closes after a
 * successful login. finishAuthActivity closes the page.
 *
 * Run hooks, on OneKeyLoginManager.getInstance() (call on the main thread):
 * - pressLogin(): the login button. With the checkbox checked: login listener 1000
 *   {"token":"sy-<phone>"}; unchecked: a toast with the theme's privacy toast text and no answer.
 *   false when the page is not open or unchecked.
 * - pressBack(): the back key / return button: closes the page and calls the login listener with
 *   1011 at once. Ignored (false) when the theme both hides the return button and disables back.
 * - clickCustomView(int index): clicks the index-th view of the theme's addCustomView calls: closes
 *   the page first when it was added with isFinish, then calls its ShanYanCustomInterface.onClick
 *   with the view's context. false when the page is not open or there is no such view.
 * - setPhone(String): the number a login yields (default "13800000000").
 * - setOpenSilent(boolean): openLoginAuth answers nothing at all, page closed (caller's timeout).
 * - isAuthPageOpen(), isLoadingVisible(): the page's state.
 * - reset(): back to a fresh, uninitialised SDK with default hooks.
 */
package com.chuanglan.shanyan_sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.chuanglan.shanyan_sdk.listener.ActionListener;
import com.chuanglan.shanyan_sdk.listener.GetPhoneInfoListener;
import com.chuanglan.shanyan_sdk.listener.InitListener;
import com.chuanglan.shanyan_sdk.listener.OneKeyLoginListener;
import com.chuanglan.shanyan_sdk.listener.OpenLoginAuthListener;
import com.chuanglan.shanyan_sdk.tool.ShanYanUIConfig;

import org.json.JSONObject;

import java.util.List;

public class OneKeyLoginManager {
    private static final int CODE_OK = 1000;
    private static final int CODE_PREPARED = 1022;
    private static final int CODE_FAIL = 1023;
    private static final int CODE_BACK = 1011;
    private static final String DEFAULT_PHONE = "13800000000";

    private static final OneKeyLoginManager INSTANCE = new OneKeyLoginManager();

    private Context appContext;
    private boolean initialized;
    private ShanYanUIConfig config;
    private OneKeyLoginListener loginListener;
    private boolean finishOnLogin;
    private boolean authPageOpen;
    private boolean loadingVisible;
    private boolean checkBoxChecked;

    private String phone = DEFAULT_PHONE;
    private boolean openSilent;

    private OneKeyLoginManager() {
    }

    public static OneKeyLoginManager getInstance() {
        return INSTANCE;
    }

    public void init(Context context, String appId, final InitListener listener) {
        appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        initialized = appId != null && !appId.isEmpty();
        final int code = initialized ? CODE_PREPARED : CODE_FAIL;
        final String result = message(initialized ? "初始化成功" : "appId 为空");
        post(new Runnable() {
            @Override
            public void run() {
                listener.getInitStatus(code, result);
            }
        });
    }

    /** Dropped: the stand-in reports no page events. */
    public void setActionListener(ActionListener listener) {
    }

    public void getPhoneInfo(final GetPhoneInfoListener listener) {
        final int code = initialized ? CODE_PREPARED : CODE_FAIL;
        final String result = message(initialized ? "预取号成功" : "未初始化");
        post(new Runnable() {
            @Override
            public void run() {
                listener.getPhoneInfoStatus(code, result);
            }
        });
    }

    public void setAuthThemeConfig(ShanYanUIConfig uiConfig) {
        config = uiConfig;
    }

    public void openLoginAuth(boolean isFinish, final OpenLoginAuthListener openListener, OneKeyLoginListener oneKeyLoginListener) {
        loginListener = oneKeyLoginListener;
        finishOnLogin = isFinish;
        if (openSilent) {
            authPageOpen = false;
            return;
        }
        final int code = initialized ? CODE_OK : CODE_FAIL;
        final String result = message(initialized ? "拉起授权页成功" : "未初始化");
        authPageOpen = initialized;
        checkBoxChecked = authPageOpen && config != null && config.isPrivacyState();
        post(new Runnable() {
            @Override
            public void run() {
                openListener.getOpenLoginAuthStatus(code, result);
            }
        });
    }

    public void setLoadingVisibility(boolean visible) {
        loadingVisible = visible;
    }

    public void setCheckBoxValue(boolean checked) {
        checkBoxChecked = checked;
    }

    public void finishAuthActivity() {
        authPageOpen = false;
        loadingVisible = false;
    }

    // ---- run hooks ----

    public boolean pressLogin() {
        if (!authPageOpen) {
            return false;
        }
        if (!checkBoxChecked) {
            if (appContext != null && config != null) {
                Toast.makeText(appContext, config.getPrivacyCustomToastText(), Toast.LENGTH_SHORT).show();
            }
            return false;
        }
        loadingVisible = true;
        final OneKeyLoginListener listener = loginListener;
        final String result = json("token", "sy-" + phone);
        if (finishOnLogin) {
            finishAuthActivity();
        }
        post(new Runnable() {
            @Override
            public void run() {
                listener.getOneKeyLoginStatus(CODE_OK, result);
            }
        });
        return true;
    }

    public boolean pressBack() {
        if (!authPageOpen) {
            return false;
        }
        if (config != null && config.isNavReturnImgHidden() && !config.isBackPressedAvailable()) {
            return false;
        }
        finishAuthActivity();
        loginListener.getOneKeyLoginStatus(CODE_BACK, message("点击返回"));
        return true;
    }

    public boolean clickCustomView(int index) {
        if (!authPageOpen || config == null) {
            return false;
        }
        List<ShanYanUIConfig.CustomView> views = config.getCustomViews();
        if (index < 0 || index >= views.size()) {
            return false;
        }
        ShanYanUIConfig.CustomView customView = views.get(index);
        if (customView.finishOnClick) {
            finishAuthActivity();
        }
        if (customView.listener != null) {
            customView.listener.onClick(customView.view.getContext(), customView.view);
        }
        return true;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setOpenSilent(boolean silent) {
        openSilent = silent;
    }

    public boolean isAuthPageOpen() {
        return authPageOpen;
    }

    public boolean isLoadingVisible() {
        return loadingVisible;
    }

    public void reset() {
        appContext = null;
        initialized = false;
        config = null;
        loginListener = null;
        finishOnLogin = false;
        authPageOpen = false;
        loadingVisible = false;
        checkBoxChecked = false;
        phone = DEFAULT_PHONE;
        openSilent = false;
    }

    private static void post(Runnable answer) {
        new Handler(Looper.getMainLooper()).post(answer);
    }

    private static String message(String text) {
        return json("message", text);
    }

    private static String json(String key, String value) {
        try {
            return new JSONObject().put(key, value).toString();
        } catch (org.json.JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
