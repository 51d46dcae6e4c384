/*
 * Reads the screen size from the display metrics and converts pixels to dp by dividing by the
 * density, e.g. 1080 px at density 3.0 gives 360 dp.
 */
package com.belvenor.ltjlh.advertisement

import android.content.Context

/**
 * The screen's size, for the ad's accepted size.
 */
object UIUtils {
    fun getScreenWidthDp(context: Context): Float =
        px2dip(context, getScreenWidthInPx(context).toFloat())

    fun getScreenWidthInPx(context: Context): Int = context.resources.displayMetrics.widthPixels

    fun getScreenHeight(context: Context): Int = context.resources.displayMetrics.heightPixels

    fun px2dip(context: Context, pxValue: Float): Float = pxValue / context.resources.displayMetrics.density
}
