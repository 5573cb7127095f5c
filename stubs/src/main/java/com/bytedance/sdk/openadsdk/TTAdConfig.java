/*
 * Stand-in for ByteDance ads' com.bytedance.sdk.openadsdk.TTAdConfig (outside SDK; see TTAdSdk):
 * the app's ad account settings passed to TTAdSdk.init. The stand-in keeps the app id; the app
 * name is accepted and dropped.
 */
package com.bytedance.sdk.openadsdk;

public class TTAdConfig {
    private String appId;

    private TTAdConfig() {
    }

    public String getAppId() {
        return appId;
    }

    public static class Builder {
        private final TTAdConfig config = new TTAdConfig();

        public Builder appId(String appId) {
            config.appId = appId;
            return this;
        }

        public Builder appName(String appName) {
            return this;
        }

        public TTAdConfig build() {
            return config;
        }
    }
}
