/*
 * Starts the ad SDK with a fixed app id and the name APKVersionCodeUtils reports, skipping later
 * calls once it has succeeded, and hands out the SDK's ad manager.
 */
package com.belvenor.ltjlh.advertisement

import android.content.Context
import com.belvenor.ltjlh.utils.APKVersionCodeUtils
import com.bytedance.sdk.openadsdk.TTAdConfig
import com.bytedance.sdk.openadsdk.TTAdManager
import com.bytedance.sdk.openadsdk.TTAdSdk

/**
 * Starts the ad SDK once and hands out its manager.
 */
object TTAdManagerHolder {
    private const val APP_ID = "YOUR_APP_ID"
    private var sInit = false

    fun init(context: Context) {
        if (sInit) return
        TTAdSdk.init(context, TTAdConfig.Builder().appId(APP_ID).appName(APKVersionCodeUtils.getAppName(context)).build())
        // Set only after init returns, so a throwing init leaves the flag false for the next call.
        sInit = true
    }

    fun get(): TTAdManager = TTAdSdk.getAdManager()
}
