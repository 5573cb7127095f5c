/*
 * Stand-in for ByteDance ads' com.bytedance.sdk.openadsdk.TTAppDownloadListener (outside SDK; see
 * TTAdSdk): progress of an app download started from an ad. The stand-in's ads download nothing,
 * so they drop the listener and never call it.
 */
package com.bytedance.sdk.openadsdk;

public interface TTAppDownloadListener {
    void onIdle();

    void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName);

    void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName);

    void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName);

    void onDownloadFinished(long totalBytes, String fileName, String appName);

    void onInstalled(String fileName, String appName);
}
