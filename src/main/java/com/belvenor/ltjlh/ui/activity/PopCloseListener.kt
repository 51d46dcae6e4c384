package com.belvenor.ltjlh.ui.activity

import android.view.View
import com.belvenor.ltjlh.ui.view.CustomPopWindow

/**
 * The payment popup's close button: closes the popup and undims the window.
 */
class PopCloseListener(
    private val popup: CustomPopWindow,
    private val activity: VipActivity
) : View.OnClickListener {

    override fun onClick(v: View) {
        popup.dissmiss()
        activity.bgAlpha(1f)
    }
}
