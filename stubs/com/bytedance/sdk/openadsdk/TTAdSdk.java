// Stand-in for the Pangle (Bytedance) ad SDK (com.bytedance.sdk.openadsdk), which can't be had here:
// init() does nothing (there is no ad service to reach); getAdManager() returns the one TTAdManager.
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public final class TTAdSdk {

    private static final TTAdManager AD_MANAGER = new TTAdManager();

    private TTAdSdk() {
    }

    public static void init(Context context, TTAdConfig config) {
    }

    public static TTAdManager getAdManager() {
        return AD_MANAGER;
    }
}
