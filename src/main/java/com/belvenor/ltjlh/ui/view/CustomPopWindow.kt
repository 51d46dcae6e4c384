/*
 * Wraps a PopupWindow that is configured through PopupWindowBuilder and made in create(). The
 * builder writes the content view, size, dismiss listener and animation style into one private
 * instance. build() then makes the focusable, outside-touchable PopupWindow from those values.
 * Settings given after create() do not reach the window already made. showAtLocation and dissmiss
 * do nothing until create() has run.
 */
package com.belvenor.ltjlh.ui.view

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow

/**
 * A thin wrapper over PopupWindow, built with PopupWindowBuilder:
 * `PopupWindowBuilder(ctx).setView(v).size(w, h).setOnDissmissListener { }.setAnimationStyle(style).create()`.
 * The popup is focusable and closes on a touch outside it.
 */
class CustomPopWindow private constructor(private val mContext: Context) {
    private var mContentView: View? = null
    private var mWidth = ViewGroup.LayoutParams.WRAP_CONTENT
    private var mHeight = ViewGroup.LayoutParams.WRAP_CONTENT
    /**
     * -1 means no style was given, so the PopupWindow keeps its default animation.
     */
    private var mAnimationStyle = -1
    private var mOnDismissListener: PopupWindow.OnDismissListener? = null
    private var mPopupWindow: PopupWindow? = null

    /**
     * Shows the popup in [parent]'s window; a parent not attached to a window (a freshly inflated layout)
     * stands for the activity's own window.
     */
    fun showAtLocation(parent: View, gravity: Int, x: Int, y: Int): CustomPopWindow {
        // For example, a layout inflated but never attached has a null windowToken; in an Activity
        // the decor view is used as the anchor instead.
        val anchor = if (parent.windowToken == null && mContext is Activity) mContext.window.decorView else parent
        mPopupWindow?.showAtLocation(anchor, gravity, x, y)
        return this
    }

    fun dissmiss() {
        mPopupWindow?.dismiss()
    }

    private fun build(): CustomPopWindow {
        // Content view and size are read once here, so later builder calls leave this window
        // unchanged.
        val popupWindow = PopupWindow(mContentView, mWidth, mHeight)
        popupWindow.isFocusable = true
        popupWindow.isOutsideTouchable = true
        // A transparent background means only the content view is visible around the popup's
        // bounds.
        popupWindow.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        if (mAnimationStyle != -1) {
            popupWindow.animationStyle = mAnimationStyle
        }
        popupWindow.setOnDismissListener(mOnDismissListener)
        mPopupWindow = popupWindow
        return this
    }

    class PopupWindowBuilder(context: Context) {
        /**
         * Every setter writes into this one instance, and create() returns it.
         */
        private val mCustomPopWindow = CustomPopWindow(context)

        fun setView(view: View): PopupWindowBuilder {
            mCustomPopWindow.mContentView = view
            return this
        }

        fun size(width: Int, height: Int): PopupWindowBuilder {
            mCustomPopWindow.mWidth = width
            mCustomPopWindow.mHeight = height
            return this
        }

        fun setOnDissmissListener(onDismissListener: PopupWindow.OnDismissListener): PopupWindowBuilder {
            mCustomPopWindow.mOnDismissListener = onDismissListener
            return this
        }

        fun setAnimationStyle(animationStyle: Int): PopupWindowBuilder {
            mCustomPopWindow.mAnimationStyle = animationStyle
            return this
        }

        /**
         * Calling create() again makes a new PopupWindow and drops the reference to the previous
         * one.
         */
        fun create(): CustomPopWindow = mCustomPopWindow.build()
    }
}
