/*
 * Shows the SMS verification-code screen. It requests a code for the controller's stored phone and
 * counts down before a resend is allowed. init wires the views and sends the first request with
 * this fragment as the SmsResultListener; if no phone is stored it returns to "phone_login"
 * instead. onSmsResult stores the returned type for resends and verification. When the state is 1
 * it starts a 60-second countdown driven by countdownTask on a main-looper Handler; otherwise it
 * enables resending at once. The controller is called without null checks, so setController must
 * run before init.
 */
package com.jaltano.bn.login.ui;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaltano.bn.login.controlle.LoginControlle;
import com.jaltano.sdk.BnR;
import com.jaltano.sdk.statistics.BnLog;
import com.jaltano.sdk.ui.BaseFragment;
import com.jaltano.sdk.ui.widget.VerifyView;
import com.jaltano.sdk.utils.StringUtils;
import com.jaltano.sdk.utils.ToastUtils;
import com.jaltano.sdk.utils.UIManager;

/**
 * 发送验证码界面
 *
 */
public final class PhoneVerifyFragment extends BaseFragment implements BnLoginBaseFragment, ILoginView.SmsResultListener {


    private ImageView changePhoneButton;//重新输入手机号按钮
    private ImageView closeButton;//关闭按钮
    TextView resendText;//重发验证码
    VerifyView codeInput;//验证码输入框
    private Button verifyButton;//验证
    private TextView phoneHintText;//提示

    /**
     * Used without null checks throughout; a null controller makes init throw.
     */
    LoginControlle controller;//控制器

    //倒计时部分
    private boolean stopped = false;
    /**
     * Created again on each successful send result, and stays null until the first one arrives.
     */
    private Handler handler;
    private Runnable countdownTask;
    /**
     * Seconds left before resend is allowed; it starts at 60 and is lowered by 1 per tick.
     */
    private int countdown;
    /**
     * The last SMS result state; 1 starts the countdown, and any other value enables resending at
     * once.
     */
    private int resultType;

    private String phone;//手机号
    /**
     * The type returned by the last send result. It is reused for resends and for verification.
     */
    String smsType;//发送验证码返回的type

    /**
     * The Runnable is built once so that the same instance can be removed from the handler in
     * onDestroy.
     */
    public PhoneVerifyFragment() {
        //倒计时
        countdownTask = new Runnable() {
            @Override
            public void run() {
                try {
                    // Each tick lowers the count before showing it. Starting from 60, the first
                    // tick shows "59s" and posts itself again after 1000 ms. On the sixtieth tick
                    // the count reaches 0 and the text switches to "重发" with the view clickable.
                    // Setting stopped makes the next tick end the countdown the same way.
                    countdown -= 1;
                    resendText.setText(countdown + "s");
                    if (countdown <= 0 || stopped) {
                        resendText.setClickable(true);
                        resendText.setText("重发");
                    } else
                        handler.postDelayed(this, 1000);
                } catch (Throwable t) {
                    BnLog.catchLog(t);
                }
            }
        };
    }

    /**
     * 创建一个新的实例 PhoneVerifyFragment.
     */
    public static PhoneVerifyFragment newInstance() {
        Bundle args = new Bundle();
        PhoneVerifyFragment fragment = new PhoneVerifyFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return UIManager.getLayout(getActivity(), BnR.layout.phone_verify);
    }

    @Override
    protected void init() {
        super.init();

        changePhoneButton = mContentView.findViewById(UIManager.getID(getActivity(), BnR.id.back));
        closeButton = mContentView.findViewById(UIManager.getID(getActivity(), BnR.id.close));
        resendText = mContentView.findViewById(UIManager.getID(getActivity(), BnR.id.resend));
        codeInput = mContentView.findViewById(UIManager.getID(getActivity(), BnR.id.verify_code_view));
        verifyButton = mContentView.findViewById(UIManager.getID(getActivity(), BnR.id.verify_submit));
        phoneHintText = mContentView.findViewById(UIManager.getID(getActivity(), BnR.id.send_number));


        // Resending stays blocked until onSmsResult decides whether the first request succeeded.
        resendText.setText("发送中");
        resendText.setClickable(false);


        /**
         * 输入验证码
         */
        codeInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                codeInput.input();
            }
        });

        /**
         * 重发验证码
         */
        resendText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The view is disabled before the request, so repeated taps cannot fire several
                // sends. onSmsResult or the end of the countdown makes it clickable again, and by
                // then smsType holds the last returned type.
                resendText.setClickable(false);
                BnLog.d("PhoneVerifyFragment", "reSend message, the type is: " + smsType);
                controller.sendMessage(getActivity(), smsType, PhoneVerifyFragment.this);
            }
        });

        /**
         * 验证
         */
        verifyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    InputMethodManager imm = (InputMethodManager) getActivity().getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null) {
                        imm.hideSoftInputFromWindow(codeInput.getInputView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                } catch (Throwable t) {
                    BnLog.catchLog(t);
                }
                String verify_code = codeInput.getContent();
                // A null code or one shorter than VerifyView.LENGTH only shows a toast.
                // Verification uses the stored smsType and an empty string as its last argument.
                if (null != verify_code && verify_code.length() >= VerifyView.LENGTH) {
                    BnLog.d("PhoneVerifyFragment", "login by phone, the type is: " + smsType);
                    controller.verifyFromPhone(getActivity(), smsType, verify_code, "");
                } else
                    ToastUtils.show(getActivity(), "请输入完整的验证码");

            }
        });

        /**
         * 返回
         */
        changePhoneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Returns to the phone input screen with a third argument of 1, the same value
                // used by the back button there.
                controller.showFragment("phone_verify", "phone_login", 1);
            }
        });

        /**
         * 关闭
         */
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                controller.close();
            }
        });

        // The first request always uses the fixed type "smsreglogin"; later resends use whatever
        // type the result returned.
        if (controller.getPhoneSqlEntity() != null && !StringUtils.isEmpty(controller.getPhoneSqlEntity().phone)) {
            phone = controller.getPhoneSqlEntity().phone;
            phoneHintText.setText("发送至" + phone);
            BnLog.d("PhoneVerifyFragment", "send message first, the phone is: " + phone);
            controller.sendMessage(getActivity(), "smsreglogin", this);
        } else {
            ToastUtils.show(getActivity(), "获取手机号失败，请稍后重试");
            // Set before leaving so that a countdown tick, if one is pending, stops instead of
            // continuing.
            stopped = true;
            controller.showFragment("phone_verify", "phone_login", 1);
        }
    }

    /**
     * 初始化
     */
    private void initViews() {
        //修改手机号
        changePhoneButton = mContentView.findViewById(UIManager.getID(getActivity(), BnR.id.back));
        //关闭
        closeButton = mContentView.findViewById(UIManager.getID(getActivity(), BnR.id.close));
        //重发按钮
        resendText = mContentView.findViewById(UIManager.getID(getActivity(), BnR.id.resend));
        //验证码输入框
        codeInput = mContentView.findViewById(UIManager.getID(getActivity(), BnR.id.verify_code_view));
        //验证
        verifyButton = mContentView.findViewById(UIManager.getID(getActivity(), BnR.id.verify_submit));
        //手机号
        phoneHintText = mContentView.findViewById(UIManager.getID(getActivity(), BnR.id.send_number));


        // The same "sending" state that init sets: the label reads "发送中" and resending is blocked.
        resendText.setText("发送中");
        resendText.setClickable(false);
    }

    /**
     * 重置发送状态
     */
    private void resetSendingState() {
        // Puts the resend view back into the waiting state used while a request is in flight.
        resendText.setText("发送中");
        resendText.setClickable(false);
    }

    /**
     * 设置点击监听
     */
    private void bindListeners() {
        //点击输入框
        codeInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                codeInput.input();
            }
        });

        //重发验证码
        resendText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resendText.setClickable(false);
                // Clickability is removed first, so only one request is in flight until a result
                // or the countdown makes the view clickable again.
                resendCode();
            }
        });

        //验证
        verifyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitCode();
            }
        });

        //返回
        changePhoneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                controller.showFragment("phone_verify", "phone_login", 1);
            }
        });

        //关闭
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                controller.close();
            }
        });
    }

    /**
     * 发送验证码
     */
    private void sendCodeToPhone() {
        // Same first-send logic as in init: it needs a stored entity with a non-empty phone, and
        // otherwise it marks the countdown stopped and returns to "phone_login".
        if (controller.getPhoneSqlEntity() != null && !StringUtils.isEmpty(controller.getPhoneSqlEntity().phone)) {//获取到手机号存储数据
            //发送到
            phone = controller.getPhoneSqlEntity().phone;
            phoneHintText.setText("发送至" + phone);
            //发送验证码
            BnLog.d("PhoneVerifyFragment", "send message first, the phone is: " + phone);
            controller.sendMessage(getActivity(), "smsreglogin", this);
        } else {//否则
            ToastUtils.show(getActivity(), "获取手机号失败，请稍后重试");
            stopped = true;
            controller.showFragment("phone_verify", "phone_login", 1);
        }
    }

    @Override
    public void onSmsResult(String type, int resultState, String data) {
        BnLog.d("PhoneVerifyFragment", "send message finish, the result is: " + resultState + "   " + data + "  and type is: " + type);
        // A result that arrives after the screen's views are gone starts no countdown.
        if (getView() == null) {
            return;
        }
        // The returned type replaces the stored one, so the next resend and verification follow
        // the server's answer rather than "smsreglogin".
        this.smsType = type;
        this.resultType = resultState;
        stopped = false;
        // Only state 1 counts as success. Any other value, such as 0 or -1, shows "重发" with the
        // view clickable, with no wait.
        if (resultType != 1) {//返回不成功
            resendText.setText("重发");
            resendText.setClickable(true);
        } else {//否则
            resendText.setClickable(false);
            resendText.setText(60 + "s");
            // The label is set to "60s" at once, and the first tick runs after 1000 ms, which
            // shows "59s".
            countdown = 60;
            handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(countdownTask, 1000);
        }
    }


    /**
     * 开始倒计时
     */
    private void startCountdown() {
        // Runs the same branch as onSmsResult, but with the stored resultType instead of a fresh
        // result.
        stopped = false;
        if (resultType != 1) {
            resendText.setText("重发");
            resendText.setClickable(true);
        } else {
            resendText.setClickable(false);
            resendText.setText(60 + "s");
            countdown = 60;
            handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(countdownTask, 1000);
        }
    }

    /**
     * 重发验证码
     */
    private void resendCode() {
        BnLog.d("PhoneVerifyFragment", "reSend message, the type is: " + smsType);
        // Passes this fragment as the listener, so the result comes back through onSmsResult and
        // may restart the countdown.
        controller.sendMessage(getActivity(), smsType, this);
    }

    /**
     * 提交验证码
     */
    private void submitCode() {
        try {
            InputMethodManager imm = (InputMethodManager) getActivity().getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(codeInput.getInputView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        } catch (Throwable t) {
            BnLog.catchLog(t);
        }
        String verify_code = codeInput.getContent();
        // The length check uses >=, so a code longer than VerifyView.LENGTH is still sent.
        if (null != verify_code && verify_code.length() >= VerifyView.LENGTH) {
            BnLog.d("PhoneVerifyFragment", "login by phone, the type is: " + smsType);
            controller.verifyFromPhone(getActivity(), smsType, verify_code, "");
        } else
            ToastUtils.show(getActivity(), "请输入完整的验证码");
    }

    /**
     * 隐藏软键盘
     */
    private void hideKeyboard() {
        try {
            InputMethodManager imm = (InputMethodManager) getActivity().getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(codeInput.getInputView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        } catch (Throwable t) {
            BnLog.catchLog(t);
        }
    }

    /**
     * Must be called before init, which reads the phone entity and sends the first request through
     * this controller.
     */
    public void setController(LoginControlle controller) {
        this.controller = controller;
    }

    /**
     * 停止倒计时并返回手机号输入界面
     */
    private void backToPhoneLogin() {
        // Marks the countdown as stopped before switching screens, so a pending tick ends it
        // instead of posting again.
        stopped = true;
        controller.showFragment("phone_verify", "phone_login", 1);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // stopped is set and the pending tick is removed, so no tick touches the views after
        // destruction. handler is null if no send ever succeeded, and then the removal is skipped.
        stopped = true;
        if (null != handler && null != countdownTask)
            try {
                handler.removeCallbacks(countdownTask);
            } catch (Throwable t) {
                BnLog.catchLog(t);
            }
    }

    @Override
    public String getFragmentTag() {
        // Same tag that this screen passes as the first argument to showFragment.
        return "phone_verify";
    }

    @Override
    public boolean getInterceptKey(int keyCode, KeyEvent event) {
        // Never intercepts a key; every key event is left to the default handling.
        return false;
    }

    @Override
    public Fragment getMyFragment() {
        return this;
    }
}
