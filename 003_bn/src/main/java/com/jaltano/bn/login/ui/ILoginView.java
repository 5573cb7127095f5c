package com.jaltano.bn.login.ui;

/**
 * Callbacks of the login screens.
 */
public interface ILoginView {
    /** The answer to an SMS send: resultState 1 = sent; data the server's data or reason. */
    interface SmsResultListener {
        void onSmsResult(String type, int resultState, String data);
    }
}
