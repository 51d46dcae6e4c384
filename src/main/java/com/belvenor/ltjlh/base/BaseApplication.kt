package com.belvenor.ltjlh.base

import android.app.Application
import android.content.Context
import com.belvenor.ltjlh.advertisement.TTAdManagerHolder

/**
 * The app: keeps its context for SaveUtil and the image loader, and starts the ad SDK.
 */
class BaseApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        mContext = this
        TTAdManagerHolder.init(this)
    }

    companion object {
        lateinit var mContext: Context
    }
}
