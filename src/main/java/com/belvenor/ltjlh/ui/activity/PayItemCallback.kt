/*
 * Closes the loading dialog, shows the server's msg (or a default) when status is not 1, and
 * otherwise parses the whole answer with Gson and passes its data to paymentInformation. A missing
 * status counts as 1.
 */
package com.belvenor.ltjlh.ui.activity

import com.belvenor.ltjlh.bean.PayItem
import com.belvenor.ltjlh.utils.Logger
import com.belvenor.ltjlh.utils.OkHttpUtils
import com.google.gson.Gson
import org.json.JSONObject

/**
 * Answer of requestPayItem: the signed order (PayItem.Data) goes to paymentInformation (the Sand cashier).
 */
class PayItemCallback(
    private val type: String?,
    private val activity: VipActivity,
    private val pay_type: Int
) : OkHttpUtils.HttpCallBack {

    override fun onSuccess(data: JSONObject) {
        Logger.d("test", "支付签名 $type/$pay_type data:$data")
        activity.hideLoading()
        if (data.optInt("status", 1) != 1) {
            activity.showToastFailure(data.optString("msg").ifEmpty { "下单失败" })
            return
        }
        val result = Gson().fromJson(data.toString(), PayItem::class.java)
        // An answer without data is a failure too, so paymentInformation never receives null.
        if (result?.data == null) {
            activity.showToastFailure("下单失败")
            return
        }
        activity.paymentInformation(result.data)
    }

    override fun onError(meg: String?) {
        Logger.d("test", "支付签名 meg:$meg")
        activity.hideLoading()
    }
}
