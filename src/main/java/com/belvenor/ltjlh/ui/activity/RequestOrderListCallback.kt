package com.belvenor.ltjlh.ui.activity

import com.belvenor.ltjlh.utils.Logger
import com.belvenor.ltjlh.utils.OkHttpUtils
import org.json.JSONObject

/**
 * Answer of requestPayType (the ways of payment offered: data = [{pay_type, merchant_type}, ...]).
 * The first way's pay_type (1 WeChat, 2 Alipay) goes on with the channel's merchant [type]:
 * "primeval" and "alipay" are ordered through requestOrder, the others (Sand, ...) signed through payItem.
 */
class RequestOrderListCallback(
    private val type: String,
    private val activity: VipActivity,
    private val id: Int
) : OkHttpUtils.HttpCallBack {

    override fun onSuccess(data: JSONObject) {
        Logger.d("test", "获取支付信息 data:$data")
        val way = data.optJSONArray("data")?.optJSONObject(0)
        if (data.optInt("status", 1) != 1 || way == null) {
            activity.hideLoading()
            activity.showToastFailure(data.optString("msg").ifEmpty { "暂停支付业务" })
            return
        }
        val payType = way.optInt("pay_type")
        if (type == "primeval" || type == "alipay") {
            activity.requestOrder(id, type, payType)
        } else {
            activity.payItem(id, type, payType)
        }
    }

    override fun onError(meg: String?) {
        Logger.d("test", "获取支付信息 meg:$meg")
        activity.hideLoading()
    }
}
