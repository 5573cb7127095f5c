package com.jaltano.bn.login.ui;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.jaltano.bn.login.controlle.LoginControlle;
import com.jaltano.sdk.BnR;
import com.jaltano.sdk.utils.UIManager;

/**
 * The one host of the login screens: a dialog over the calling activity whose container holds the
 * current screen (a child fragment). The back key goes to that screen first; when the screen does
 * not use it, the login closes.
 */
public final class LoginHostDialog extends DialogFragment {
    public static final String TAG = "bn_login_host";
    private LoginControlle controller;

    public static LoginHostDialog newInstance(LoginControlle controller) {
        LoginHostDialog dialog = new LoginHostDialog();
        dialog.controller = controller;
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Rebuilt by the system (its activity was recreated), it has no login to run: it leaves
        // its old screens unrestored and goes.
        super.onCreate(controller == null ? null : savedInstanceState);
        setCancelable(false);
        if (controller == null) {
            dismissAllowingStateLoss();
        } else {
            controller.showFragment(null, "user_login", 0);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface d, int keyCode, KeyEvent event) {
                if (keyCode != KeyEvent.KEYCODE_BACK) {
                    return false;
                }
                Fragment top = getChildFragmentManager().findFragmentById(getContainerId());
                if (top instanceof BnLoginBaseFragment && ((BnLoginBaseFragment) top).getInterceptKey(keyCode, event)) {
                    return true;
                }
                if (event.getAction() == KeyEvent.ACTION_DOWN && controller != null) {
                    controller.close();
                }
                return true;
            }
        });
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(UIManager.getLayout(getActivity(), BnR.layout.login_host), container, false);
    }

    public int getContainerId() {
        return UIManager.getID(getActivity(), BnR.id.login_container);
    }
}
