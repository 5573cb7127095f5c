/*
 * Wraps the one-key phone login SDK behind one shared manager. init registers the app and sets the
 * initialized flag only on code 1022; until then the phone-info, show, close, hide and theme
 * methods do nothing, and showLoginView replies 1001. showLoginView styles the auth page, opens
 * it, arms a 10-second timeout, and maps SDK codes to caller codes: 0 with a token, 1 for a failed
 * login, 2 for back, and 1001 for an open failure or timeout. The stored callback, the showing
 * flag and the failure counter are shared with OtherLoginClickListener and hideLoading, which
 * report 1000 through that stored callback.
 */
package com.jaltano.bn.login.manager;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chuanglan.shanyan_sdk.OneKeyLoginManager;
import com.chuanglan.shanyan_sdk.listener.ActionListener;
import com.chuanglan.shanyan_sdk.listener.GetPhoneInfoListener;
import com.chuanglan.shanyan_sdk.listener.InitListener;
import com.chuanglan.shanyan_sdk.listener.OneKeyLoginListener;
import com.chuanglan.shanyan_sdk.listener.OpenLoginAuthListener;
import com.chuanglan.shanyan_sdk.tool.ShanYanUIConfig;
import com.jaltano.sdk.BnR;
import com.jaltano.sdk.entity.BnConstant;
import com.jaltano.sdk.entity.BnSdkData;
import com.jaltano.sdk.platform.BN_SdkAdapter;
import com.jaltano.sdk.statistics.BnLog;
import com.jaltano.sdk.utils.DeviceInfoManager;
import com.jaltano.sdk.utils.DisplayUtils;
import com.jaltano.sdk.utils.SdkManager;
import com.jaltano.sdk.utils.UIManager;

import java.util.HashMap;

import prj.iyinghun.platform.sdk.iapi.ICallback;

public final class PhoneLoginManager {
    /**
     * Main-thread handler and pending task for the open-page timeout; both are replaced on each
     * showLoginView, and the task is removed when the SDK reports the open status.
     */
    private Handler timeoutHandler;
    private Runnable timeoutTask;

    /**
     * Created eagerly when the class loads; getInstance returns this same object.
     */
    private static PhoneLoginManager instance = new PhoneLoginManager();
    private String appId = "YOUR_SHANYAN_APP_ID";
    /**
     * Set only by the init callback on code 1022 and never cleared here; it gates
     * requestPhoneInfo, showLoginView, closeLoginView, hideLoading and buildAuthTheme.
     */
    private boolean initialized = false;
    private String cachedToken;
    /**
     * Package-visible so OtherLoginClickListener can report through it; set by showLoginView and
     * also read by hideLoading.
     */
    ICallback callback;
    /**
     * Set true when the open callback gets 1000; cleared on open failure, on timeout, on back with
     * isBack, and by closeLoginView.
     */
    private boolean loginViewShowing = false;
    /**
     * Counts hideLoading calls since the last showLoginView; at 4 or more the page is closed and
     * 1000 is reported.
     */
    private int failureCount = 0;

    public static PhoneLoginManager getInstance() {
        return instance;
    }

    public final boolean isLoginViewShowing() {
        return loginViewShowing;
    }

    public final void resetShowing(boolean isShowing) {
        loginViewShowing = false;
    }

    // 初始化接口
    public final void init(Context appContext) {
        BnLog.d("SyPhoneLoginManager", "start init");
        // init is asynchronous: initialized stays false until the SDK calls back, so calls made
        // right after init returns can still see it unset.
        OneKeyLoginManager.getInstance().init(appContext, appId, new InitListener() {
            @Override
            public void getInitStatus(int code, String msg) {
                // Any code other than 1022 leaves the manager uninitialized, and nothing here
                // retries.
                if (code == 1022) {
                    BnLog.d("SyPhoneLoginManager", "init success, code: " + code + ", msg: " + msg);
                    initialized = true;
                } else {
                    BnLog.d("SyPhoneLoginManager", "init fail, code: " + code + ", msg: " + msg);
                }
            }
        });
        // The action listener only logs the type, status and result of page actions; it changes no
        // state.
        OneKeyLoginManager.getInstance().setActionListener(new ActionListener() {


            @Override
            public void ActionListner(int type, int status, String result) {
                BnLog.d("SyPhoneLoginManager", "setActionListener type: " + type + ", code: " + status + ", msg: " + result);
            }
        });
    }

    /**
     * 读取一键登录开关
     */
    public static boolean isOneKeyLoginEnabled() {
        // The first check guards against missing init data, and "1".equals(...) is false when
        // use_one_click_login is null, so missing data or any value other than "1" means disabled.
        return BnSdkData.getInstance().getInitData() != null && "1".equals(BnSdkData.getInstance().getInitData().use_one_click_login);
    }


    // 预取号
    public final void requestPhoneInfo() {
        // Pre-fetching the number needs a finished init; before that the call is dropped without
        // notice.
        if (!initialized) {
            return;
        }
        BnLog.d("SyPhoneLoginManager", "start getPhoneInfo");
        OneKeyLoginManager.getInstance().getPhoneInfo(new GetPhoneInfoListener() {
            @Override
            public void getPhoneInfoStatus(int code, String result) {
                // The outcome is only logged; nothing stores it, and showLoginView does not wait
                // for it.
                if (code == 1022) {
                    BnLog.d("SyPhoneLoginManager", "getPhoneInfo success, code: " + code + ", msg: " + result);

                } else {
                    BnLog.d("SyPhoneLoginManager", "getPhoneInfo fail, code: " + code + ", msg: " + result);
                }
            }
        });
    }

    // 拉起授权页面
    public final void showLoginView(Context context, final boolean isBack, final ICallback callback) {
        // Not initialized: the caller gets 1001 at once, the page is not opened and no timeout is
        // armed.
        if (!initialized) {
            callback.onFinished(1001, BN_SdkAdapter.jsonMsg("未初始化"));
            return;
        }
        // Timeout guard. If the SDK has not reported on the page opening within 10000 ms, the
        // caller gets 1001 on the main thread. The open-status callback below cancels it, and so
        // does a later showLoginView, whose callback replaces this one.
        if (timeoutHandler != null && timeoutTask != null) {
            timeoutHandler.removeCallbacks(timeoutTask);
        }
        timeoutTask = new Runnable() {
            @Override
            public void run() {
                BnLog.d("SyPhoneLoginManager", "showLoginView fail, time out");
                // The showing flag is cleared before replying, so isLoginViewShowing is already
                // false when the caller handles this 1001.
                loginViewShowing = false;
                if (callback != null) {
                    callback.onFinished(1001, BN_SdkAdapter.jsonMsg("拉起超时"));
                }
            }
        };
        // A fresh handler on the main looper, so the timeout runs on the UI thread whichever
        // thread called showLoginView.
        timeoutHandler = new Handler(Looper.getMainLooper());
        timeoutHandler.postDelayed(timeoutTask, 10000);//10s后执行超时

        BnLog.d("SyPhoneLoginManager", "start showLoginView");
        // Each page session starts with zero failures, so the 4-failure limit in hideLoading
        // counts from here.
        failureCount = 0;
        // Stored for OtherLoginClickListener and hideLoading; the anonymous listeners below use
        // the callback parameter, which shadows this field, so they keep replying to this call's
        // caller.
        this.callback = callback;
        // Stays false until the SDK reports a successful open. The protocol URL built next carries
        // game id, app id, game version, OS and a fixed sdk_version as query parameters, and each
        // privacy link then appends &type=agreement, &type=privacy or &type=child.
        loginViewShowing = false;

        // 应用协议末尾添加统一参数
        String user_protocol_url = BnConstant.USER_PROTOCOL_URL + "?game_id=" + SdkManager.getInstance().getSdkInfo().gameId + "&app_id=" + SdkManager.getInstance().getSdkInfo().appId
                + "&game_version=" + SdkManager.getInstance().getGameVersion() + "&os=" + DeviceInfoManager.getInstance().getOS() + "&sdk_version=3.4.1.0";

        // 授权页图片资源设置
        Drawable back_drawable = context.getResources().getDrawable(UIManager.getDrawable(context, BnR.authPage.navBack));
        Drawable login_btn_drawable = context.getResources().getDrawable(UIManager.getDrawable(context, BnR.authPage.loginBtnBg));
        Drawable bg_drawable = context.getResources().getDrawable(UIManager.getDrawable(context, "bn_dialog_bg_one"));
        Drawable check_checked_drawable = context.getResources().getDrawable(UIManager.getDrawable(context, BnR.authPage.checkOn));
        Drawable check_uncheck_drawable = context.getResources().getDrawable(UIManager.getDrawable(context, BnR.authPage.checkOff));

        // 底部其他登录View
        TextView customeview = new TextView(context);
        // The text view is centred horizontally with a top margin of 175 dp converted to pixels;
        // the theme attaches OtherLoginClickListener to it.
        customeview.setText("其他方式登录");
        customeview.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        customeview.setTextColor(Color.parseColor("#9A9A9A"));
        RelativeLayout.LayoutParams relativeParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        relativeParams.setMargins(0, DisplayUtils.dp2px(context, 175), 0, 0);
        relativeParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        customeview.setLayoutParams(relativeParams);

        //自定义授权页面主题样式
        ShanYanUIConfig authThemeConfig = new ShanYanUIConfig.Builder()
                .setDialogTheme(true, 350, 320, 0, 0, false)
                .setAuthBGImgPath(bg_drawable)//设置授权页背景图
                .setNavText("")//设置导航栏标题
                .setLogoHidden(true)
                .setBackPressedAvailable(isBack)
                .setNavReturnImgHidden(!isBack)
                .setNavReturnImgPath(back_drawable)//设置导航栏返回按钮图标
                .setNavReturnBtnOffsetX(5)
                .setNavReturnBtnWidth(25)
                .setNavReturnBtnHeight(25)
                .setNumFieldOffsetY(15)//设置号码栏Y偏移量
                .setNumberBold(true)
                .setNumberSize(25)
                .setNumberColor(Color.parseColor("#4A4A4A"))
                .setSloganOffsetY(53)
                .setSloganTextColor(Color.parseColor("#8E8E8E"))
                .setSloganTextSize(13)
                .setLogBtnOffsetY(105)
                .setLogBtnWidth(300)
                .setLogBtnText("一键登录")
                .setLogBtnTextSize(18)
                .setLogBtnTextColor(Color.WHITE)
                .setLogBtnImgPath(login_btn_drawable)
                .addCustomView(customeview, true, false, new OtherLoginClickListener(this)) //设置添加自定义View
                .setCheckedImgPath(check_checked_drawable)
                .setUncheckedImgPath(check_uncheck_drawable)//设置取消图片
                .setCheckBoxWH(15, 15)
                .setPrivacyOffsetX(20)
                .setcheckBoxOffsetXY(0, 2)
                .setPrivacyOffsetBottomY(20)//协议和隐私的偏移量
                .setPrivacyOffsetGravityLeft(true)
                .setPrivacyTextSize(11)//协议文字大小
                .setOperatorPrivacyAtLast(false)//运营商的协议是否在app自定义协议后面显示
                .setPrivacySmhHidden(false)
                .setPrivacyState(true)//协议和隐私的默认勾选状态
                .setAppPrivacyColor(Color.parseColor("#9E9E9E"), Color.parseColor("#628ECD"))
                .setAppPrivacyOne("用户协议", user_protocol_url + "&type=agreement")
                .setAppPrivacyTwo("隐私政策", user_protocol_url + "&type=privacy")
                .setAppPrivacyThree("儿童协议", user_protocol_url + "&type=child")
                .setPrivacyText("同意", "、", "、", "和", "并授权闪验获取本机号码")
                .setPrivacyCustomToastText("请先勾选并同意协议后再进行登录操作")
                .setDialogDimAmount(0)//弹窗模式弹窗 非遮罩区域透明度
                .build();
        // 设置自定义授权页面主题样式
        OneKeyLoginManager.getInstance().setAuthThemeConfig(authThemeConfig);

        // 调起授权页
        OneKeyLoginManager.getInstance().openLoginAuth(false, new OpenLoginAuthListener() {
            // Any open-status answer, success or failure, removes the pending timeout, so a reply
            // arriving within 10 s prevents the timeout reply.
            @Override
            public void getOpenLoginAuthStatus(int code, String result) {
                // 拉起授权页的回调：回调code为1000代表拉起授权页成功
                if (timeoutHandler != null && timeoutTask != null) {
                    timeoutHandler.removeCallbacks(timeoutTask);
                }

                if (code == 1000) {
                    BnLog.d("SyPhoneLoginManager", "showLoginView success, code: " + code + ", msg: " + result);
                    loginViewShowing = true;
                } else {
                    BnLog.d("SyPhoneLoginManager", "showLoginView fail, code: " + code + ", msg: " + result);
                    loginViewShowing = false;

                    // The SDK result is read as JSON: its message field is taken, with a default
                    // text, and then a resultMsg is looked for inside that text, with the first
                    // value passed as the fallback argument.
                    String resultMsg = BN_SdkAdapter.getJsonValue(result, "message", "拉起失败");
                    resultMsg = BN_SdkAdapter.getJsonValue(resultMsg, "resultMsg", resultMsg);

                    if (callback != null) {
                        callback.onFinished(1001, BN_SdkAdapter.jsonMsg(resultMsg));
                    }
                }
            }
        }, new OneKeyLoginListener() {
            // Login-button callback: 1000 carries a token, 1011 is the back button, and any other
            // code is a failed login.
            @Override
            public void getOneKeyLoginStatus(int code, String result) {
                // 授权页点击登录按钮的回调
                if (code == 1000) {
                    // 点击登录的回调：回调代码中code为1000代表点击登录请求成功，其它代表失败并返回对应code，其中result参数中会返回token
                    BnLog.d("SyPhoneLoginManager", "click login button success, code: " + code);
                    // The caller gets code 0 with a JSON object holding the token read from the
                    // result and a message; the page is not closed here.
                    HashMap<String, String> hashMap = new HashMap<>();
                    hashMap.put("token", BN_SdkAdapter.getJsonValue(result, "token"));
                    hashMap.put("msg", "登录成功");
                    if (callback != null) {
                        callback.onFinished(0, BN_SdkAdapter.jsonMsg(hashMap));
                    }


                } else if (code == 1011) {
                    // 点击左上角的返回回调：回调代码中code为1011代表点击返回
                    BnLog.d("SyPhoneLoginManager", "click back btn success, isBack: " + isBack);
                    // A back press also runs hideLoading, so it counts toward the 4-failure limit.
                    hideLoading();
                    // With isBack false the theme hides the back button and disables back press,
                    // and a 1011 reaching here is not reported to the caller.
                    if (callback != null && isBack) {
                        loginViewShowing = false;
                        callback.onFinished(2, BN_SdkAdapter.jsonMsg("关闭登录页面"));
                    }

                } else {
                    BnLog.d("SyPhoneLoginManager", "click login button fail, code: " + code + ", msg: " + result);

                    // Same two-step message extraction as for an open failure, with its own
                    // default text, reported as code 1.
                    String resultMsg = BN_SdkAdapter.getJsonValue(result, "message", "登录失败");
                    resultMsg = BN_SdkAdapter.getJsonValue(resultMsg, "resultMsg", resultMsg);

                    // Hiding the spinner also raises failureCount; on the fourth failure the page
                    // closes and 1000 goes out through the stored callback before this code 1
                    // reply.
                    hideLoading();
                    if (callback != null) {
                        callback.onFinished(1, BN_SdkAdapter.jsonMsg(resultMsg));
                    }
                }
            }
        });

        // 显示授权页加载状态
        OneKeyLoginManager.getInstance().setLoadingVisibility(true);
        OneKeyLoginManager.getInstance().setCheckBoxValue(true);
    }

    // 关闭授权页
    public final void closeLoginView() {
        // No-op before init, so the showing flag also stays as it is.
        if (!initialized) {
            return;
        }

        BnLog.d("SyPhoneLoginManager", "start closeLoginView");

        loginViewShowing = false;
        // The flag is cleared first, and closing the page here sends nothing to any callback.
        OneKeyLoginManager.getInstance().finishAuthActivity();
    }

    public final void hideLoading() {
        if (!initialized) {
            return;
        }
        BnLog.d("SyPhoneLoginManager", "start hideLoading");

        failureCount++;
        // Example: after showLoginView resets the count to 0, the first three calls only hide the
        // spinner; the fourth makes it 4, closes the page and reports 1000, and any later call
        // before the next showLoginView does so again.
        if (failureCount >= 4 && callback != null) {
            closeLoginView();
            loginViewShowing = true;
            callback.onFinished(1000, BN_SdkAdapter.jsonMsg("连续登录失败4次"));
        }
        // Runs in every case, including right after the page was closed above.
        OneKeyLoginManager.getInstance().setLoadingVisibility(false);
    }

    /**
     * Builds and applies the same auth-page theme that showLoginView sets, without opening the
     * page or arming a timeout; does nothing before init.
     */
    private void buildAuthTheme(Context context, boolean isBack) {
        if (!initialized) {
            return;
        }

        // 应用协议末尾添加统一参数
        String user_protocol_url = BnConstant.USER_PROTOCOL_URL + "?game_id=" + SdkManager.getInstance().getSdkInfo().gameId + "&app_id=" + SdkManager.getInstance().getSdkInfo().appId
                + "&game_version=" + SdkManager.getInstance().getGameVersion() + "&os=" + DeviceInfoManager.getInstance().getOS() + "&sdk_version=3.4.1.0";

        // 授权页图片资源设置
        Drawable back_drawable = context.getResources().getDrawable(UIManager.getDrawable(context, BnR.authPage.navBack));
        Drawable login_btn_drawable = context.getResources().getDrawable(UIManager.getDrawable(context, BnR.authPage.loginBtnBg));
        Drawable bg_drawable = context.getResources().getDrawable(UIManager.getDrawable(context, "bn_dialog_bg_one"));
        Drawable check_checked_drawable = context.getResources().getDrawable(UIManager.getDrawable(context, BnR.authPage.checkOn));
        Drawable check_uncheck_drawable = context.getResources().getDrawable(UIManager.getDrawable(context, BnR.authPage.checkOff));

        // 底部其他登录View
        TextView customeview = new TextView(context);
        customeview.setText("其他方式登录");
        customeview.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        customeview.setTextColor(Color.parseColor("#9A9A9A"));
        RelativeLayout.LayoutParams relativeParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        relativeParams.setMargins(0, DisplayUtils.dp2px(context, 175), 0, 0);
        relativeParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        customeview.setLayoutParams(relativeParams);

        //自定义授权页面主题样式
        ShanYanUIConfig authThemeConfig = new ShanYanUIConfig
                .Builder()
                .setDialogTheme(true, 350, 320, 0, 0, false)
                .setAuthBGImgPath(bg_drawable)//设置授权页背景图
                .setNavText("")//设置导航栏标题
                .setLogoHidden(true)
                .setBackPressedAvailable(isBack)
                .setNavReturnImgHidden(!isBack)
                .setNavReturnImgPath(back_drawable)//设置导航栏返回按钮图标
                .setNavReturnBtnOffsetX(5)
                .setNavReturnBtnWidth(25)
                .setNavReturnBtnHeight(25)
                .setNumFieldOffsetY(15)//设置号码栏Y偏移量
                .setNumberBold(true)
                .setNumberSize(25)
                .setNumberColor(Color.parseColor("#4A4A4A"))
                .setSloganOffsetY(53)
                .setSloganTextColor(Color.parseColor("#8E8E8E"))
                .setSloganTextSize(13)
                .setLogBtnOffsetY(105)
                .setLogBtnWidth(300)
                .setLogBtnText("一键登录")
                .setLogBtnTextSize(18)
                .setLogBtnTextColor(Color.WHITE)
                .setLogBtnImgPath(login_btn_drawable)
                .addCustomView(customeview, true, false, new OtherLoginClickListener(this)) //设置添加自定义View
                .setCheckedImgPath(check_checked_drawable)
                .setUncheckedImgPath(check_uncheck_drawable)//设置取消图片
                .setCheckBoxWH(15, 15)
                .setPrivacyOffsetX(20)
                .setcheckBoxOffsetXY(0, 2)
                .setPrivacyOffsetBottomY(20)//协议和隐私的偏移量
                .setPrivacyOffsetGravityLeft(true)
                .setPrivacyTextSize(11)//协议文字大小
                .setOperatorPrivacyAtLast(false)//运营商的协议是否在app自定义协议后面显示
                .setPrivacySmhHidden(false)
                .setPrivacyState(true)//协议和隐私的默认勾选状态
                .setAppPrivacyColor(Color.parseColor("#9E9E9E"), Color.parseColor("#628ECD"))
                .setAppPrivacyOne("用户协议", user_protocol_url + "&type=agreement")
                .setAppPrivacyTwo("隐私政策", user_protocol_url + "&type=privacy")
                .setAppPrivacyThree("儿童协议", user_protocol_url + "&type=child")
                .setPrivacyText("同意", "、", "、", "和", "并授权闪验获取本机号码")
                .setPrivacyCustomToastText("请先勾选并同意协议后再进行登录操作")
                .setDialogDimAmount(0)//弹窗模式弹窗 非遮罩区域透明度
                .build();
        // 设置自定义授权页面主题样式
        OneKeyLoginManager.getInstance().setAuthThemeConfig(authThemeConfig);
    }
}
