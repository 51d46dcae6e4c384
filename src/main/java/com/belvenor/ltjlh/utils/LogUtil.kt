/*
 * Passes info-level messages straight to android.util.Log.i with the given tag.
 */
package com.belvenor.ltjlh.utils

import android.util.Log

object LogUtil {
    fun i(tag: String, msg: String) {
        Log.i(tag, msg)
    }
}
