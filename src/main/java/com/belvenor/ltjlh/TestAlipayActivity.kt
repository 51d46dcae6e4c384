/*
 * Starts an Alipay app payment when the activity starts. start passes a fixed, already signed
 * order string to executePay. executePay calls PayTask.payV2 on a new thread, since payV2 waits
 * for the payment flow to finish. It then posts the result Map to mHandler on the main thread as a
 * Message tagged with SDK_PAY_FLAG. requestOrderInfo is a second route: it posts an empty JSON
 * body to a server and pays with the second string of the reply.
 */
package com.belvenor.ltjlh

import android.annotation.SuppressLint
import android.os.Handler
import android.os.Message

import com.alipay.sdk.app.PayTask
import com.belvenor.ltjlh.base.BaseActivity
import com.belvenor.ltjlh.utils.Logger
import com.belvenor.ltjlh.utils.OkHttpUtils
import com.google.gson.Gson

import org.json.JSONObject

class TestAlipayActivity: BaseActivity() {
    override fun start() {
        // The whole order string, signature included, goes unchanged to payV2.
        executePay("alipay_root_cert_sn=687b59193f3f462dd5336e5abf83c5d8_02941eef3187dddf3d3b83462e1dfcf6&alipay_sdk=alipay-sdk-php-2020-04-15&app_cert_sn=91f695bfa780dc9f7446664b55a3971c&app_id=YOUR_ALIPAY_APP_ID&biz_content=%7B%22out_trade_no%22%3A%221631678278%22%2C%22product_code%22%3A%22QUICK_MSECURITY_PAY%22%2C%22total_amount%22%3A%220.01%22%2C%22subject%22%3A%22%E8%AE%A2%E5%8D%95%E6%A0%87%E9%A2%98%22%2C%22body%22%3A%22%E8%AE%A2%E5%8D%95%E6%8F%8F%E8%BF%B0%22%7D&charset=UTF-8&format=json&method=alipay.trade.app.pay&notify_url=https%3A%2F%2Fadmin.pay.example%2Fdemo1&sign_type=RSA2&timestamp=2021-09-15+11%3A57%3A58&version=1.0&sign=hZ5rM1S5XuUto%2F89ViJMeJNQTllD7AFvF0EPfAq6v7tLCLytdJ7bbycDK%2F3OEmlavhb1VB8vrHwoUaPf%2B3cGmhU3U%2BK%2FDQ8Idf3xUuT%2BKIi03XSHikUyfBJmVZj5yN%2FOga4FWOVQ8X8TCbOsbkRTbeeO4nnxJcQih%2FsAA4LEnNXjTrCiBv6BGxzQ7ySmsaL8mBTZhAjkXqIHopSDvUtNpmCw4zzGXQdzl%2Feur5%2B8C%2FnPOA2eV0EEl0JECDxe0Sq2qaOypD4nsWJjdmr22x%2BgWunRUzrN2j1vsmi1Vhzq3Za6mMflk1OxYKV1EVedhLQPAWCikFH%2FlK%2FiOSZSVs6t7Q%3D%3D");
    }

    override fun layoutId(): Int {
        return R.layout.activity_camera
    }

    override fun initView() {
    }

    override fun initData() {
    }

    /**
     * Copied into Message.what so handleMessage can tell payment results apart; it stays 0.
     */
    private var SDK_PAY_FLAG : Int = 0

    @SuppressLint("HandlerLeak")
    private val mHandler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            // payV2 返回的支付结果为 Map
            val payResult =  msg.obj as Map<*, *>
        }
    }

    private fun executePay(orderString:String){
        Thread(Runnable {
            // 构造PayTask 对象
            val alipay = PayTask(this@TestAlipayActivity)
            // 调用支付接口获取支付结果
            val result = alipay.payV2(orderString,true)
            val msg = Message().also {
                it.what = SDK_PAY_FLAG
                it.obj = result
            }
            mHandler.sendMessage(msg)
        }).start()
    }
    /**
     * 请求服务器获取订单详情
     */
    private fun requestOrderInfo() {
        val json=JSONObject()
        OkHttpUtils.getInstance().postJson("admin.shop.example/demo",  json.toString(),object : OkHttpUtils.HttpCallBack {
            override fun onSuccess(data: JSONObject) {
                Logger.d("test", "订单信息 data:${data}")
                // The reply is read as a list of strings, and index 1 must exist, or the callback
                // throws before paying.
                val orderInfo=Gson().fromJson(data.toString(),List::class.java) as MutableList<String>
                executePay(orderInfo[1])
            }

            // On error the message is only logged, and no payment starts.
            override fun onError(meg: String?) {
                Logger.d("test", "订单信息 meg:${meg}")
            }
        })
    }
}
