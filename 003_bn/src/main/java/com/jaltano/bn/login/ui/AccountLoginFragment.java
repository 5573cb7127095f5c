/*
 * Serves both account tags with one layout: newInstance stores the tag in the arguments, and
 * getFragmentTag reads it back so the phone link tells the controller where it came from.
 * setController must come before init runs, because init reads the controller at once;
 * LoginControlle.showFragment sets it before committing. The buttons only pass input to the
 * controller, and the server's answer goes through the controller, not this screen.
 */
package com.jaltano.bn.login.ui;

import android.app.Fragment;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaltano.bn.login.controlle.LoginControlle;
import com.jaltano.sdk.BnR;
import com.jaltano.sdk.entity.SqlDataEntity;
import com.jaltano.sdk.ui.BaseFragment;
import com.jaltano.sdk.utils.StringUtils;
import com.jaltano.sdk.utils.ToastUtils;
import com.jaltano.sdk.utils.UIManager;

/**
 * The account screen, for both tags "main_login" and "username_login": username and password,
 * a guest (fast) account, the way to phone login, and close.
 */
public final class AccountLoginFragment extends BaseFragment implements BnLoginBaseFragment {
    /**
     * Set by LoginControlle right after newInstance; unlike the tag, it is not kept in the
     * arguments.
     */
    private LoginControlle controller;
    private EditText usernameInput;
    private EditText passwordInput;

    public static AccountLoginFragment newInstance(String tag) {
        // Kept in the arguments Bundle, which the framework restores with the fragment.
        Bundle args = new Bundle();
        args.putString("tag", tag);
        AccountLoginFragment fragment = new AccountLoginFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public void setController(LoginControlle controller) {
        this.controller = controller;
    }

    @Override
    protected int getLayoutId() {
        // The same layout for main_login and username_login.
        return UIManager.getLayout(getActivity(), BnR.layout.main_login);
    }

    @Override
    protected void init() {
        super.init();
        // find turns a resource name into an id through UIManager and looks it up in mContentView.
        usernameInput = (EditText) find(BnR.id.login_username);
        passwordInput = (EditText) find(BnR.id.login_password);
        Button submitButton = (Button) find(BnR.id.login_submit);
        TextView fastText = (TextView) find(BnR.id.login_fast);
        TextView phoneText = (TextView) find(BnR.id.login_phone);
        ImageView closeButton = (ImageView) find(BnR.id.close);

        // A stored account whose login failed comes back here with its username filled in.
        SqlDataEntity stored = controller.getUserSqlEntity();
        // LoginControlle.saveLogin passes "user_login" as the from tag when it falls back after a
        // refused token. For example, a stored type "0" account "abc" arrives with "abc" filled
        // in; a type "1" account goes to phone_login instead, so it is skipped here.
        if ("user_login".equals(controller.getOldTag()) && stored != null
                && !"1".equals(stored.type) && !StringUtils.isEmpty(stored.username)) {
            usernameInput.setText(stored.username);
        }

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the username is trimmed; spaces in the password are sent as typed.
                String username = usernameInput.getText().toString().trim();
                String password = passwordInput.getText().toString();
                // Empty fields stop here with a prompt, and no request is sent.
                if (StringUtils.isEmpty(username) || StringUtils.isEmpty(password)) {
                    ToastUtils.show(getActivity(), "请输入账号和密码");
                } else {
                    controller.loginFromUsername(username, password);
                }
            }
        });
        fastText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A guest login needs no input; the controller shows the new credentials when they
                // arrive.
                controller.loginFromFast();
            }
        });
        phoneText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes this screen's own tag as from, so the controller's old tag records
                // main_login or username_login.
                controller.showFragment(getFragmentTag(), "phone_login", 0);
            }
        });
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                controller.close();
            }
        });
    }

    private View find(String id) {
        return mContentView.findViewById(UIManager.getID(getActivity(), id));
    }

    @Override
    public boolean getInterceptKey(int keyCode, KeyEvent event) {
        // Never uses the back key, so the host dialog closes the whole login.
        return false;
    }

    @Override
    public String getFragmentTag() {
        return getArguments().getString("tag");
    }

    @Override
    public Fragment getMyFragment() {
        return this;
    }
}
