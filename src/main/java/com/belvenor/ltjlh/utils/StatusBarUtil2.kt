/*
 * Sets the activity window's status bar colour to white, through
 * StatusBarUtil2.with(activity).init().
 */
package com.belvenor.ltjlh.utils

import android.app.Activity
import android.graphics.Color

/** Colours the activity's status bar white. */
class StatusBarUtil2 private constructor(private val activity: Activity) {

    fun init() {
        activity.window.statusBarColor = Color.WHITE
    }

    companion object {
        /**
         * The builder-style entry point; nothing changes until init() is called.
         */
        fun with(activity: Activity) = StatusBarUtil2(activity)
    }
}
