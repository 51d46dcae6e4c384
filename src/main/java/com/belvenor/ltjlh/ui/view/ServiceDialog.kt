/*
 * Shows a consent AlertDialog about the user agreement and privacy policy that the back key and
 * outside taps cannot close. "同意" dismisses it and then calls OnClickItemListener. "不同意" dismisses
 * it and then calls OnCancelClickListener. The listeners are set through chained setters, and
 * builder() only returns the same instance for that chaining.
 */
package com.belvenor.ltjlh.ui.view

import android.app.Activity
import android.app.AlertDialog

/**
 * The consent dialog of the user agreement and privacy policy, shown at the first start.
 */
class ServiceDialog(private val activity: Activity) {
    private var onClickItemListener: OnClickItemListener? = null
    private var onCancelClickListener: OnCancelClickListener? = null

    interface OnClickItemListener {
        fun onItemClick()
    }

    interface OnCancelClickListener {
        fun onCancelClick()
    }

    /**
     * Returns this object itself, so calls can start as ServiceDialog(a).builder().set…().show().
     */
    fun builder(): ServiceDialog = this

    fun setOnClickItemListener(listener: OnClickItemListener): ServiceDialog {
        onClickItemListener = listener
        return this
    }

    fun setOnCancelListener(listener: OnCancelClickListener): ServiceDialog {
        onCancelClickListener = listener
        return this
    }

    fun show() {
        // Because the dialog cannot be cancelled, one of the two buttons closes it; an unset
        // listener means that button only dismisses.
        AlertDialog.Builder(activity)
            .setTitle("用户协议和隐私政策")
            .setMessage("请你务必审慎阅读《用户协议》和《隐私政策》。为了查找和导出你的图片、视频和文档，我们需要读取手机存储。点击“同意”即表示你已阅读并同意上述协议。")
            .setCancelable(false)
            .setPositiveButton("同意") { dialog, _ ->
                dialog.dismiss()
                onClickItemListener?.onItemClick()
            }
            .setNegativeButton("不同意") { dialog, _ ->
                dialog.dismiss()
                onCancelClickListener?.onCancelClick()
            }
            .show()
    }
}
