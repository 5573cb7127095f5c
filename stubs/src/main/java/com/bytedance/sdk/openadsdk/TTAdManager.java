/*
 * Stand-in for ByteDance ads' com.bytedance.sdk.openadsdk.TTAdManager (outside SDK; see TTAdSdk):
 * the manager TTAdSdk.init / TTAdSdk.getAdManager hand out.
 */
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public interface TTAdManager {
    /** The real SDK asks for phone-state/location permissions; the stand-in needs none. */
    void requestPermissionIfNecessary(Context context);

    TTAdNative createAdNative(Context context);
}
