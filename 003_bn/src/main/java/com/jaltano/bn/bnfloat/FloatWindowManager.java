package com.jaltano.bn.bnfloat;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.jaltano.sdk.utils.DisplayUtils;

/**
 * The game spirit: a small view floating over the game's content that shows the account. It lives
 * in the activity's content view (found again by its tag), so it goes with the activity.
 */
public class FloatWindowManager {
    public static final String TAG = "bn_float_view";
    private static final FloatWindowManager instance = new FloatWindowManager();

    public static FloatWindowManager getInstance() {
        return instance;
    }

    /** Shows the view over the activity, or updates the one already there. */
    public void show(Activity activity, String account) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        TextView view = (TextView) content.findViewWithTag(TAG);
        if (view == null) {
            view = new TextView(activity);
            view.setTag(TAG);
            int padding = DisplayUtils.dp2px(activity, 8);
            view.setPadding(padding, padding, padding, padding);
            view.setBackgroundColor(0xCC2F7DE1);
            view.setTextColor(Color.WHITE);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.START | Gravity.CENTER_VERTICAL);
            content.addView(view, params);
        }
        view.setText(account);
        view.setVisibility(View.VISIBLE);
        view.bringToFront();
    }
}
