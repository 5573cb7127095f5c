/*
 * Holds a context and the text fields for a hint dialog; only the context is set, through the
 * constructor.
 */
package com.jaltano.bn.verifyname;

import android.content.Context;

/**
 * 提示弹框参数
 **/
public final class HintParams {

    private CharSequence message;

    private String title;

    private String subtitle;

    private String confirmText;

    private Context context;

    public HintParams(Context context) {
        this.context = context;
    }
}
