/*
 * Passes debug-level messages straight to android.util.Log.d with the given tag.
 */
package com.belvenor.ltjlh.utils

import android.util.Log

object Logger {
    fun d(tag: String, msg: String) {
        Log.d(tag, msg)
    }
}
