/*
 * Marks Alipay selected, shows the reduction and original-price rows only when the channel's
 * discount is not "0.00", and shows the price less that discount on the pay button and price
 * label.
 */
package com.belvenor.ltjlh.ui.activity

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.belvenor.ltjlh.R
import com.belvenor.ltjlh.utils.StringUtil

/**
 * The payment popup's Alipay row: selects Alipay (payWay 2) at the price less the channel's reduction.
 */
class PopAliPayListener(
    private val view1: View,
    private val activity: VipActivity
) : View.OnClickListener {

    override fun onClick(v: View) {
        // Only the first channel is read, so the list must hold at least one.
        val discount = activity.vipDataBean.channel[0].discount
        val reduction = if (discount.equals("0.00")) View.GONE else View.VISIBLE
        view1.findViewById<ImageView>(R.id.op_aliPay)?.isSelected = true
        view1.findViewById<ImageView>(R.id.op_weChat_payment)?.isSelected = false
        view1.findViewById<View>(R.id.op_lin_reduction)?.visibility = reduction
        view1.findViewById<View>(R.id.op_original_price_lin)?.visibility = reduction
        view1.findViewById<View>(R.id.op_original_price)?.visibility = View.VISIBLE
        // Price minus discount as doubles, e.g. "30.00" less "5.00" gives 25.0, passed to ifMoney
        // as "25.0".
        val money = activity.mMoney.toDouble() - discount.toDouble()
        view1.findViewById<TextView>(R.id.op_button)?.text = "支付宝支付：${StringUtil.ifMoney(money.toString())}元"
        view1.findViewById<TextView>(R.id.op_price)?.text = StringUtil.ifMoney(money.toString())
        activity.payWay = 2
    }
}
