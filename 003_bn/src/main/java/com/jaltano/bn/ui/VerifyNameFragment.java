/*
 * Shows a dialog that takes a real name and ID number and sends them, with the logged-in account's
 * user_id and token, through MainModel.verifyName. It reports one result to the caller's
 * ICallback. On success it answers 1 and then closes the dialog. Every close, including that one,
 * runs onDismiss, which tries to answer 0, and the answered flag keeps that second answer from
 * reaching the caller. setCallback must be called before the dialog is shown. A copy rebuilt by
 * the system has no callback and closes itself at once.
 */
package com.jaltano.bn.ui;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;

import com.jaltano.bn.login.LoginSDK;
import com.jaltano.sdk.BnR;
import com.jaltano.sdk.model.MainModel;
import com.jaltano.sdk.platform.BN_SdkAdapter;
import com.jaltano.sdk.utils.ToastUtils;
import com.jaltano.sdk.utils.UIManager;

import org.json.JSONObject;

import prj.iyinghun.platform.sdk.iapi.ICallback;

/**
 * The real-name dialog: real name and ID number go to the BN server for the logged-in account.
 * The callback hears 1 {"is_real_name","real_name","real_id"} once the server accepts them, or 0
 * {"msg"} when the dialog closes first; a refusal shows the server's reason and the dialog stays.
 */
public class VerifyNameFragment extends DialogFragment {
    public static final String TAG = "bn_verify_name";
    private ICallback callback;
    /**
     * Set by the first answer; any later answer is dropped, so the caller hears at most one
     * result.
     */
    private boolean answered;

    public static VerifyNameFragment newInstance() {
        return new VerifyNameFragment();
    }

    public void setCallback(ICallback callback) {
        this.callback = callback;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Without a callback the fragment is not handed its saved state, since it is about to
        // close anyway.
        super.onCreate(callback == null ? null : savedInstanceState);
        if (callback == null) {
            // rebuilt by the system: nobody waits for this dialog any more
            dismissAllowingStateLoss();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A touch outside does nothing, so only the close button, the back key, a successful
        // submit or the activity can end the dialog.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(UIManager.getLayout(getActivity(), BnR.layout.verify_name), container, false);
        final EditText name = view.findViewById(UIManager.getID(getActivity(), BnR.id.realname_name));
        final EditText idNo = view.findViewById(UIManager.getID(getActivity(), BnR.id.realname_id_no));
        view.findViewById(UIManager.getID(getActivity(), BnR.id.realname_submit)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both values are trimmed but not checked here; empty or malformed input goes to
                // the server as it is.
                submit(name.getText().toString().trim(), idNo.getText().toString().trim());
            }
        });
        view.findViewById(UIManager.getID(getActivity(), BnR.id.realname_close)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAllowingStateLoss();
            }
        });
        return view;
    }

    private void submit(String realName, String idNo) {
        LoginSDK.LoginData account = LoginSDK.getInstance().getLoginData();
        // With no logged-in account nothing is sent and the dialog stays open.
        if (account == null) {
            ToastUtils.show(getActivity(), "请先登录");
            return;
        }
        new MainModel().verifyName(account.user_id, account.token, realName, idNo, new MainModel.UserInfoCallBack() {
            @Override
            public void finish(JSONObject info, String msg) {
                // Answering before dismissing means onDismiss finds answered already set and does
                // not also report 0.
                if (info != null) {
                    answer(1, info);
                    dismissAllowingStateLoss();
                } else if (getActivity() != null) {
                    ToastUtils.show(getActivity(), msg);
                }
            }
        });
    }

    /** Closed by its button, the back key or its activity: 0 unless verified first. */
    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        answer(0, BN_SdkAdapter.jsonMsg("取消实名认证"));
    }

    private void answer(int code, JSONObject data) {
        // A system-rebuilt copy has no callback, so it reports nothing.
        if (answered || callback == null) {
            return;
        }
        answered = true;
        callback.onFinished(code, data);
    }
}
