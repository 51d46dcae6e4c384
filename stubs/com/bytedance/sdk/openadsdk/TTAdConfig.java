// Stand-in for the Pangle (Bytedance) ad SDK (com.bytedance.sdk.openadsdk), which can't be had here:
// the app's settings for TTAdSdk.init. There is no ad service to send them to, so they are not kept.
package com.bytedance.sdk.openadsdk;

public class TTAdConfig {

    private TTAdConfig() {
    }

    public static class Builder {

        public Builder appId(String appId) {
            return this;
        }

        public Builder appName(String appName) {
            return this;
        }

        public TTAdConfig build() {
            return new TTAdConfig();
        }
    }
}
