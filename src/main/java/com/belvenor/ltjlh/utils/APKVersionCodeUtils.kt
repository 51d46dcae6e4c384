package com.belvenor.ltjlh.utils

import android.content.Context

object APKVersionCodeUtils {
    /** the build's channel, sent to the backend as "channel" / "code" */
    fun getFlavor(): String = "official"

    fun getVerName(context: Context?): String =
        context?.packageManager?.getPackageInfo(context.packageName, 0)?.versionName ?: ""

    fun getAppName(context: Context): String =
        context.applicationInfo.loadLabel(context.packageManager).toString()
}
