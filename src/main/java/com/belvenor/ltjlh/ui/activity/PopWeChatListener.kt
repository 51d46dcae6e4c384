/*
 * Marks WeChat selected, hides the reduction and both original-price views, shows the undiscounted
 * mMoney on the pay button and price label, and records payWay 1.
 */
package com.belvenor.ltjlh.ui.activity

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.belvenor.ltjlh.R
import com.belvenor.ltjlh.utils.StringUtil

/**
 * The payment popup's WeChat row: selects WeChat (payWay 1) at the full price (Alipay's reduction does not apply).
 */
class PopWeChatListener(
    private val view1: View,
    private val activity: VipActivity
) : View.OnClickListener {

    override fun onClick(v: View) {
        view1.findViewById<ImageView>(R.id.op_weChat_payment)?.isSelected = true
        view1.findViewById<ImageView>(R.id.op_aliPay)?.isSelected = false
        view1.findViewById<View>(R.id.op_lin_reduction)?.visibility = View.GONE
        view1.findViewById<View>(R.id.op_original_price_lin)?.visibility = View.GONE
        view1.findViewById<View>(R.id.op_original_price)?.visibility = View.GONE
        view1.findViewById<TextView>(R.id.op_button)?.text = "微信支付：${StringUtil.ifMoney(activity.mMoney)}元"
        view1.findViewById<TextView>(R.id.op_price)?.text = StringUtil.ifMoney(activity.mMoney)
        // PopPayListener reads this value when the pay button is tapped.
        activity.payWay = 1
    }
}
