package com.belvenor.ltjlh.ui.activity

import com.belvenor.ltjlh.bean.WeChatBean
import com.belvenor.ltjlh.utils.Logger
import com.belvenor.ltjlh.utils.OkHttpUtils
import com.google.gson.Gson
import org.json.JSONObject

/**
 * Answer of requestOrder: for WeChat (pay_type 1) the app-pay fields (WeChatBean) go to wxPay;
 * for Alipay the order string (data.orderInfo, or data itself when it is a string) goes to executePay.
 */
class RequestOrderCallback(
    private val pay_type: Int,
    private val activity: VipActivity
) : OkHttpUtils.HttpCallBack {

    override fun onSuccess(data: JSONObject) {
        Logger.d("test", "获取订单信息 data:$data")
        activity.hideLoading()
        if (data.optInt("status", 1) != 1) {
            activity.showToastFailure(data.optString("msg").ifEmpty { "下单失败" })
            return
        }
        if (pay_type == 1) {
            val result = Gson().fromJson(data.toString(), WeChatBean::class.java)
            if (result?.data == null) {
                activity.showToastFailure("下单失败")
                return
            }
            activity.wxPay(result)
        } else {
            val orderInfo = when (val order = data.opt("data")) {
                is JSONObject -> order.optString("orderInfo")
                is String -> order
                else -> ""
            }
            if (orderInfo.isEmpty()) {
                activity.showToastFailure("下单失败")
                return
            }
            activity.executePay(orderInfo)
        }
    }

    override fun onError(meg: String?) {
        Logger.d("test", "获取订单信息 meg:$meg")
        activity.hideLoading()
    }
}
