/*
 * Finishes the Activity passed to the constructor when a broadcast with action "action.exit"
 * arrives; whoever registers it decides which screen closes on that broadcast.
 */
package com.lanvezo.bingniaozf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 收到退出广播（action.exit）时关闭所在的界面
 */
public class ExitAppReceiver extends BroadcastReceiver {
    private static final String ACTION = "action.exit";
    private final Activity mActivity;

    public ExitAppReceiver(Activity activity) {
        this.mActivity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A null intent and any other action are ignored.
        if (intent != null && ACTION.equals(intent.getAction())) {
            mActivity.finish();
        }
    }
}
