/*
 * Stand-in for the Unity engine's com.unity3d.player.UnityPlayerActivity (outside SDK, not served
 * by any registry). The real class hosts the Unity player view; this one is a plain Activity with
 * no player, so the plugin's subclasses (com.jaldevan.yhsdkunityplugin.UnityPlayerActivity,
 * com.jaldevan.tapdblib.MainActivity) can run their lifecycle overrides and permission relay.
 * Every member they use is inherited from android.app.Activity.
 */
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayerActivity extends Activity {
}
