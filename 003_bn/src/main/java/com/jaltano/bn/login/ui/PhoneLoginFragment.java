/*
 * Shows the phone-number entry screen of the login flow and hands every user action to a
 * LoginControlle. init finds the views inside mContentView and chooses between two layouts from
 * the SDK init data (only_phone_login equal to "1") and the manifest entry
 * BN_PRIORITY_PHONE_LOGIN. In either layout updateAccountState may hide the back button. When the
 * controller's previous tag is "user_login", init fills in the stored phone number. setController
 * must run before onCreate and init; otherwise the phone entity is not initialised and every click
 * only shows a failure toast.
 */
package com.jaltano.bn.login.ui;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jaltano.bn.db.UserInfoService;
import com.jaltano.bn.login.controlle.LoginControlle;
import com.jaltano.bn.login.manager.PhoneLoginManager;
import com.jaltano.sdk.BnR;
import com.jaltano.sdk.entity.BnSdkData;
import com.jaltano.sdk.statistics.BnLog;
import com.jaltano.sdk.ui.BaseFragment;
import com.jaltano.sdk.utils.ManifestUtils;
import com.jaltano.sdk.utils.ToastUtils;
import com.jaltano.sdk.utils.UIManager;

/**
 * 手机登录
 *
 */
public final class PhoneLoginFragment extends BaseFragment implements BnLoginBaseFragment {

    /**
     * The back button is hidden by updateAccountState when there are no stored accounts and no
     * one-key login view to return to.
     */
    private ImageView backButton;//返回按钮
    private ImageView closeButton;//关闭按钮
    EditText phoneInput;//手机号输入框
    private Button nextButton;//下一步
    private RelativeLayout fastLoginLayout;//快速登录
    private RelativeLayout usernameLoginLayout;//帐号密码登录
    ImageView clearButton;//清空按钮

    /**
     * Visible in phone-only mode, and also in the normal layout when BN_PRIORITY_PHONE_LOGIN is
     * "true"; hidden otherwise.
     */
    private TextView titleText;//标题（仅手机登录）
    /**
     * Hidden in phone-only mode and shown in the normal layout, together with thirdPartyLayout.
     */
    private RelativeLayout phoneLayout;
    private LinearLayout thirdPartyLayout;//第三方登录区域
    /**
     * Stays null until setController is called; every click handler checks it and shows a toast
     * instead of acting when it is null.
     */
    LoginControlle controller;

    /**
     * 创建一个新的实例 PhoneLoginFragment.
     */
    public static PhoneLoginFragment newInstance() {
        // The bundle is empty; this class reads no arguments back from it.
        Bundle args = new Bundle();
        PhoneLoginFragment fragment = new PhoneLoginFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        // The layout id is looked up at runtime by name through UIManager, not from a generated R
        // class.
        return UIManager.getLayout(getActivity(), BnR.layout.phone_login);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The phone entity is only prepared if the controller was injected before the system calls
        // onCreate.
        if (controller != null)
            controller.initPhoneSqlEntity();
    }

    @Override
    protected void init() {
        super.init();

        // Every id is resolved through UIManager, and mContentView must already hold the inflated
        // layout or these lookups throw.
        backButton = mContentView.findViewById(UIManager.getID(getActivity(), BnR.id.back));
        closeButton = mContentView.findViewById(UIManager.getID(getActivity(), BnR.id.close));
        phoneInput = mContentView.findViewById(UIManager.getID(getActivity(), BnR.id.phone_input));
        nextButton = mContentView.findViewById(UIManager.getID(getActivity(), BnR.id.phone_next));
        fastLoginLayout = mContentView.findViewById(UIManager.getID(getActivity(), BnR.id.fast_login_layout));
        usernameLoginLayout = mContentView.findViewById(UIManager.getID(getActivity(), BnR.id.username_login_layout));
        clearButton = mContentView.findViewById(UIManager.getID(getActivity(), BnR.id.phone_clear));


        titleText = mContentView.findViewById(UIManager.getID(getActivity(), BnR.id.phone_title));
        phoneLayout = mContentView.findViewById(UIManager.getID(getActivity(), BnR.id.phone_layout));
        thirdPartyLayout = mContentView.findViewById(UIManager.getID(getActivity(), BnR.id.third_party_layout));


        // The null check on getInitData lets the screen fall back to the normal layout when init
        // data has not arrived yet. Only the exact string "1" selects phone-only mode; null, "0"
        // or any other value goes to the else branch.
        if (BnSdkData.getInstance().getInitData() != null && "1".equals(BnSdkData.getInstance().getInitData().only_phone_login)) {//仅手机登录
            titleText.setVisibility(View.VISIBLE);
            phoneLayout.setVisibility(View.GONE);
            thirdPartyLayout.setVisibility(View.GONE);

            // In phone-only mode the back button may lead nowhere, so its visibility depends on
            // stored accounts and the one-key login state.
            updateAccountState();
        } else {//否则
            titleText.setVisibility(View.GONE);
            phoneLayout.setVisibility(View.VISIBLE);
            thirdPartyLayout.setVisibility(View.VISIBLE);

            // The manifest value must be exactly the string "true"; a missing entry or any other
            // text leaves the title hidden and the back button untouched.
            if ("true".equals(ManifestUtils.get("BN_PRIORITY_PHONE_LOGIN"))) {//如果配置了优先手机登录，则更新帐号状态
                titleText.setVisibility(View.VISIBLE);

                updateAccountState();
            }
        }

        //传过来了手机号
        if (controller != null && "user_login".equals(controller.getOldTag())) {
            if (controller.getUserSqlEntity() != null && !TextUtils.isEmpty(controller.getUserSqlEntity().phone))
                phoneInput.setText(controller.getUserSqlEntity().phone);
        }


        /**
         * 提交
         */
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // The keyboard is hidden before validation so a toast is not covered by it.
                    // Any Throwable here, such as one from a detached fragment where getActivity()
                    // is null, is logged and the submit still goes on.
                    InputMethodManager imm = (InputMethodManager) getActivity().getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null) {
                        imm.hideSoftInputFromWindow(phoneInput.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                } catch (Throwable t) {
                    BnLog.catchLog(t);
                }
                // Only emptiness after trimming is checked; the format is not. For example, "
                // 13800 " is sent to the controller as "13800", while an input of only spaces
                // shows the "enter a correct number" toast.
                if (!TextUtils.isEmpty(phoneInput.getText().toString().trim())) {//输入
                    if (controller != null)
                        controller.enterSendMessage(phoneInput.getText().toString().trim());
                    else
                        ToastUtils.show(getActivity(), "系统操作失败，请退出后重试");

                } else//没有输入
                    ToastUtils.show(getActivity(), "请输入正确的手机号码");
            }
        });

        /**
         * 返回
         */
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Goes back from "phone_login" to "main_login" with a third argument of 1; the
                // username link below passes 0 for the same parameter.
                if (controller != null)
                    controller.showFragment("phone_login", "main_login", 1);
                else
                    ToastUtils.show(getActivity(), "系统操作失败，请退出后重试");

            }
        });

        /**
         * 关闭
         */
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (controller != null)
                    controller.close();
                else
                    ToastUtils.show(getActivity(), "系统操作失败，请退出后重试");

            }
        });

        /**
         * 快速登录
         */
        fastLoginLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Quick login is left entirely to the controller; this screen keeps no state for
                // it.
                if (controller != null)
                    controller.loginFromFast();
                else
                    ToastUtils.show(getActivity(), "系统操作失败，请退出后重试");

            }
        });

        /**
         * 帐号密码登录
         */
        usernameLoginLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (controller != null)
                    controller.showFragment("phone_login", "username_login", 0);
                else
                    ToastUtils.show(getActivity(), "系统操作失败，请退出后重试");

            }
        });

        //输入变化
        phoneInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The listener reads the field itself instead of the Editable it is given. The
                // clear button shows while there is at least one character, including spaces, and
                // hides when the field is empty.
                if (phoneInput.getText().length() > 0) {//不为空
                    clearButton.setVisibility(View.VISIBLE);
                } else {//否则
                    clearButton.setVisibility(View.GONE);
                }
            }
        });

        /**
         * 清空内容
         */
        clearButton.setOnClickListener(new ClearClickListener(this));

    }

    /**
     * 初始化
     */
    private void initViews() {
        // Repeats init's view lookup, layout choice and phone prefill without wiring any listener;
        // bindListeners does the wiring separately.
        backButton = mContentView.findViewById(UIManager.getID(getActivity(), BnR.id.back));
        closeButton = mContentView.findViewById(UIManager.getID(getActivity(), BnR.id.close));
        phoneInput = mContentView.findViewById(UIManager.getID(getActivity(), BnR.id.phone_input));
        nextButton = mContentView.findViewById(UIManager.getID(getActivity(), BnR.id.phone_next));
        fastLoginLayout = mContentView.findViewById(UIManager.getID(getActivity(), BnR.id.fast_login_layout));
        usernameLoginLayout = mContentView.findViewById(UIManager.getID(getActivity(), BnR.id.username_login_layout));
        clearButton = mContentView.findViewById(UIManager.getID(getActivity(), BnR.id.phone_clear));

        titleText = mContentView.findViewById(UIManager.getID(getActivity(), BnR.id.phone_title));
        phoneLayout = mContentView.findViewById(UIManager.getID(getActivity(), BnR.id.phone_layout));
        thirdPartyLayout = mContentView.findViewById(UIManager.getID(getActivity(), BnR.id.third_party_layout));

        if (BnSdkData.getInstance().getInitData() != null && "1".equals(BnSdkData.getInstance().getInitData().only_phone_login)) {//仅手机登录
            titleText.setVisibility(View.VISIBLE);
            phoneLayout.setVisibility(View.GONE);
            thirdPartyLayout.setVisibility(View.GONE);

            updateAccountState();
        } else {//否则
            titleText.setVisibility(View.GONE);
            phoneLayout.setVisibility(View.VISIBLE);
            thirdPartyLayout.setVisibility(View.VISIBLE);

            if ("true".equals(ManifestUtils.get("BN_PRIORITY_PHONE_LOGIN"))) {//如果配置了优先手机登录，则更新帐号状态
                titleText.setVisibility(View.VISIBLE);

                updateAccountState();
            }
        }

        //传过来了手机号
        if (controller != null && "user_login".equals(controller.getOldTag())) {
            if (controller.getUserSqlEntity() != null && !TextUtils.isEmpty(controller.getUserSqlEntity().phone))
                phoneInput.setText(controller.getUserSqlEntity().phone);
        }
    }

    /**
     * 更新帐号状态
     */
    private void updateAccountState() {
        // When getCount() is 0 or less and one-key login is either disabled or not showing, the
        // back button is hidden. For example, a count of 0 with one-key enabled but not showing
        // hides it. With a count of 0 while the one-key view is enabled and showing, the
        // visibility is left as it was. Any count of 1 or more shows it.
        if (UserInfoService.getCount() <= 0) {//没有存的帐号密码
            if (!PhoneLoginManager.getInstance().isOneKeyLoginEnabled() || !PhoneLoginManager.getInstance().isLoginViewShowing())//并且没有一键登录
                backButton.setVisibility(View.GONE);//隐藏返回按钮
        } else//否则（有存的帐号密码）
            backButton.setVisibility(View.VISIBLE);//显示返回按钮
    }

    /**
     * 控件的点击监听
     */
    private void bindListeners() {
        //下一步
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The submit path is the same as in init: hide the keyboard, trim, check for
                // emptiness, then call the controller.
                submitPhone();
            }
        });

        //返回
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (controller != null)
                    controller.showFragment("phone_login", "main_login", 1);
                else
                    ToastUtils.show(getActivity(), "系统操作失败，请退出后重试");

            }
        });

        //关闭
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (controller != null)
                    controller.close();
                else
                    ToastUtils.show(getActivity(), "系统操作失败，请退出后重试");

            }
        });

        //快速登录
        fastLoginLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (controller != null)
                    controller.loginFromFast();
                else
                    ToastUtils.show(getActivity(), "系统操作失败，请退出后重试");

            }
        });

        //帐号密码登录
        usernameLoginLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (controller != null)
                    controller.showFragment("phone_login", "username_login", 0);
                else
                    ToastUtils.show(getActivity(), "系统操作失败，请退出后重试");

            }
        });

        phoneInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (phoneInput.getText().length() > 0) {//不为空
                    clearButton.setVisibility(View.VISIBLE);
                } else {//否则
                    clearButton.setVisibility(View.GONE);
                }
            }
        });

        //清空内容
        clearButton.setOnClickListener(new ClearClickListener(this));
    }

    /**
     * 发送验证码
     */
    private void submitPhone() {
        // Errors while hiding the keyboard are logged and swallowed, so validation and the
        // controller call still run.
        try {
            InputMethodManager imm = (InputMethodManager) getActivity().getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(phoneInput.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        } catch (Throwable t) {
            BnLog.catchLog(t);
        }
        // The trimmed text is read twice; both reads give the same value because nothing changes
        // the field in between.
        if (!TextUtils.isEmpty(phoneInput.getText().toString().trim())) {//输入

            if (controller != null)
                controller.enterSendMessage(phoneInput.getText().toString().trim());
            else
                ToastUtils.show(getActivity(), "系统操作失败，请退出后重试");

        } else//没有输入
            ToastUtils.show(getActivity(), "请输入正确的手机号码");
    }

    /**
     * 隐藏输入法
     */
    private void hideKeyboard() {
        // Hides the keyboard for phoneInput's window. A missing InputMethodManager is skipped, and
        // any Throwable is logged rather than rethrown.
        try {
            InputMethodManager imm = (InputMethodManager) getActivity().getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(phoneInput.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        } catch (Throwable t) {
            BnLog.catchLog(t);
        }
    }

    /**
     * Must be called before the fragment is created and initialised, because onCreate and init
     * read the controller directly.
     */
    public void setController(LoginControlle controller) {
        this.controller = controller;
    }

    @Override
    public String getFragmentTag() {
        // Same tag that this screen passes as the first argument to controller.showFragment.
        return "phone_login";
    }

    @Override
    public boolean getInterceptKey(int keyCode, KeyEvent event) {
        // Never intercepts a key; every key event is left to the default handling.
        return false;
    }

    @Override
    public Fragment getMyFragment() {
        // Returns this fragment itself, so callers can treat it as a plain Fragment.
        return this;
    }
}
