package com.belvenor.ltjlh.ui.activity

import android.view.View
import com.belvenor.ltjlh.ui.view.CustomPopWindow

/**
 * The payment popup's pay button: starts the chosen way (1 WeChat, 2 Alipay) through requestConfig,
 * which orders with that way's merchant; 3 (no way offered) says the payment is paused. Closes the popup.
 */
class PopPayListener(
    private val popup: CustomPopWindow,
    private val activity: VipActivity
) : View.OnClickListener {

    override fun onClick(v: View) {
        if (!activity.operateLock.doing(v)) return
        when (activity.payWay) {
            1, 2 -> activity.requestConfig(activity.payWay, "sand")
            else -> activity.showToastFailure("已暂停支付业务")
        }
        popup.dissmiss()
    }
}
