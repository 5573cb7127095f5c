/*
 * Base for SDK screens: onCreateView inflates the layout id a subclass returns, stores it in
 * mContentView and then calls init. Subclasses therefore set up their views in init, where
 * mContentView is already filled but not yet attached.
 */
package com.jaltano.sdk.ui;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * A screen of the SDK: inflates getLayoutId() into mContentView, then runs init().
 */
public abstract class BaseFragment extends Fragment {
    protected View mContentView;

    protected abstract int getLayoutId();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContentView = inflater.inflate(getLayoutId(), container, false);
        init();
        return mContentView;
    }

    protected void init() {
    }
}
