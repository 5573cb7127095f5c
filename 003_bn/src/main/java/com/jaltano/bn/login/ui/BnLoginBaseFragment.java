package com.jaltano.bn.login.ui;

import android.app.Fragment;
import android.view.KeyEvent;

/**
 * A screen of the login host: its tag, its fragment, and its say on a key before the host acts.
 */
public interface BnLoginBaseFragment {
    /** true when the screen used the key itself. */
    boolean getInterceptKey(int keyCode, KeyEvent event);

    String getFragmentTag();

    Fragment getMyFragment();
}
