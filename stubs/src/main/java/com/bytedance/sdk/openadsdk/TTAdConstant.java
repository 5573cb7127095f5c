/*
 * Stand-in for ByteDance ads' com.bytedance.sdk.openadsdk.TTAdConstant (outside SDK; see TTAdSdk):
 * the constant the app uses, the portrait video orientation.
 */
package com.bytedance.sdk.openadsdk;

public interface TTAdConstant {
    int VERTICAL = 1;
}
