package com.jaltano.bn.login.ui;

import android.view.View;

/**
 * Empties the phone number field of the phone login screen.
 */
final class ClearClickListener implements View.OnClickListener {
    private final PhoneLoginFragment fragment;

    ClearClickListener(PhoneLoginFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.phoneInput.setText("");
    }
}
