/*
 * Reports whether the soft keyboard seems to be up. It returns false when the window has no decor
 * view yet. Otherwise it returns true when the input method manager is active and the decor view
 * is attached to a window.
 */
package com.belvenor.ltjlh.utils

import android.app.Activity
import android.content.Context
import android.view.inputmethod.InputMethodManager

object KeyBoardUtils {
    fun isSoftInputShow(activity: Activity): Boolean {
        val view = activity.window.peekDecorView() ?: return false
        val manager = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        return manager.isActive && view.windowToken != null
    }
}
