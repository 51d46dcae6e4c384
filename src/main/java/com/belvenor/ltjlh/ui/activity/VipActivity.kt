/*
 * Runs the membership purchase screen: it shows rights, price tiers and remarks, then drives a
 * purchase down a payment route that server responses pick. initData fills the static lists,
 * initView binds them and wires the buttons, and start fires four requests whose callbacks fill
 * memberList, the page settings, vipDataBean and pay_version. The chosen tier lives in mId, mMoney
 * and mTime, which iniPrice, iniNewPrice and price-list clicks write. With pay_version 2 a
 * purchase opens the payment-method popup; otherwise it runs requestChannel and requestConfig
 * together. Payment ends in the cashier (paymentInformation), the WeChat SDK (wxPay, startWxPay)
 * or the Alipay SDK (executePay, with results sent to mHandler).
 */
package com.belvenor.ltjlh.ui.activity

import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.graphics.Paint
import android.net.Uri
import android.os.Handler
import android.os.Message
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.alipay.sdk.app.PayTask
import com.belvenor.ltjlh.R
import com.belvenor.ltjlh.base.BaseActivity
import com.belvenor.ltjlh.bean.ChannelBean
import com.belvenor.ltjlh.bean.ConfigBean
import com.belvenor.ltjlh.bean.PayDataBean
import com.belvenor.ltjlh.bean.PayItem
import com.belvenor.ltjlh.bean.PublicBean
import com.belvenor.ltjlh.bean.UserDetailBean
import com.belvenor.ltjlh.bean.UserEdit
import com.belvenor.ltjlh.bean.VipListResponse
import com.belvenor.ltjlh.bean.VipSetBean
import com.belvenor.ltjlh.bean.WeChatBean
import com.belvenor.ltjlh.bean.payBean
import com.belvenor.ltjlh.constant.ApiConfig
import com.belvenor.ltjlh.ui.activity.agreement.VipAgreementActivity
import com.belvenor.ltjlh.ui.activity.agreement.VipExchangeCodeActivity
import com.belvenor.ltjlh.ui.activity.home.HomeActivity
import com.belvenor.ltjlh.ui.activity.login.LoginActivity
import com.belvenor.ltjlh.ui.adapter.RightsAdapter
import com.belvenor.ltjlh.ui.adapter.VipPriceAdapter
import com.belvenor.ltjlh.ui.adapter.VipRemarkAdapter
import com.belvenor.ltjlh.ui.adapter.VipRightsNewAdapter
import com.belvenor.ltjlh.ui.view.CustomPopWindow
import com.belvenor.ltjlh.utils.APKVersionCodeUtils
import com.belvenor.ltjlh.utils.KeyBoardUtils
import com.belvenor.ltjlh.utils.Logger
import com.belvenor.ltjlh.utils.MD5Utils
import com.belvenor.ltjlh.utils.MacUtil
import com.belvenor.ltjlh.utils.OkHttpUtils
import com.belvenor.ltjlh.utils.SaveUtil
import com.belvenor.ltjlh.utils.StringUtil
import com.belvenor.ltjlh.utils.click
import com.belvenor.ltjlh.utils.toast
import com.bumptech.glide.Glide
import com.google.gson.Gson
import com.hyphenate.chat.ChatClient
import com.pay.paytypelibrary.OrderInfo
import com.pay.paytypelibrary.PayUtil
import com.tencent.mm.opensdk.constants.Build
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory

import org.json.JSONObject

class VipActivity : BaseActivity() {
    /**
     * Message.what tag for Alipay results. executePay stamps it on the message and mHandler
     * matches on it, so both sides read this one field and stay in step.
     */
    private var SDK_PAY_FLAG = 0

    /**
     * Set only when a requestConfig response arrives. paymentInformation reads many of its fields,
     * so reaching paymentInformation before any successful requestConfig throws
     * UninitializedPropertyAccessException.
     */
    lateinit var config: ConfigBean

    /**
     * Stays 0 until payVersion() gets a response with data. Only the value 2 changes behaviour:
     * purchases then open the popup, and requestConfig's order dispatch runs only in that case.
     */
    private var pay_version: Int = 0

    /**
     * Assigned in requestData's success callback. showPopListView and requestConfig both read
     * channel[0], so they need this response to have arrived and to hold at least one channel.
     */
    lateinit var vipDataBean: PayDataBean

    /**
     * Lists the server tiers once requestVipList succeeds. Its item click copies that tier into
     * mId, mMoney and mTime before starting a purchase.
     */
    private val priceAdapter = VipPriceAdapter()

    /**
     * Starts with the default remarkList. requestWalk refills it with server remark lines when the
     * page settings carry them.
     */
    private val remarkAdapter = VipRemarkAdapter()

    /**
     * Tiers from requestVipList, indexed 0..2 by the three price cards. It stays empty until that
     * response arrives, which is why iniPrice and iniNewPrice stop early when it is empty.
     */
    private var memberList: MutableList<VipListResponse.DataBean> = mutableListOf()

    /**
     * Same eight entries as rightsList, each shown by its own RightsAdapter grid in a different
     * layout section.
     */
    private var rightsList2: MutableList<PublicBean> = mutableListOf()

    /**
     * Eight rights for the new layout, shown through VipRightsNewAdapter.
     */
    private var rightsListNew: MutableList<PublicBean> = mutableListOf()

    private var rightsList: MutableList<PublicBean> = mutableListOf()

    /**
     * Default remark lines. requestWalk clears and replaces them when the settings include remark
     * content.
     */
    private var remarkList: MutableList<PublicBean> = mutableListOf()

    /**
     * Request code that onActivityResult matches to read the pay_result extra.
     */
    private val UNION_CODE = 10

    /**
     * Request code whose result intent must carry an OrderInfo under "orderInfo".
     */
    private val PAY_CODE = 100

    /**
     * Sent as level_id in every order request. It keeps this default until a tier list arrives or
     * a tier is picked.
     */
    private var mId: Int = 10//会员id

    var mMoney: String = "30"

    /**
     * Days in the selected tier, shown in the popup title as "N天会员", for example "90天会员" by
     * default.
     */
    private var mTime: Int = 90

    private var po: Int = 0

    /**
     * True until the first tier list response, which then sets mId from tier 0 once.
     */
    private var state: Boolean = true

    /**
     * Becomes "login" only when the starting intent passes that extra. In that case back
     * navigation logs out, and resume and new intents re-check membership.
     */
    private var login : String = "noLogin"

    // 弹窗内各监听共享的支付方式：1 微信，2 支付宝，3 暂停
    var payWay = 3

    override fun layoutId(): Int {
        return R.layout.activity_vip
    }


    /**
     * Fills the three rights lists and the default remarks. Each list is cleared first, so running
     * this again replaces the entries instead of duplicating them. initView later hands these same
     * list objects to their adapters.
     */
    override fun initData() {
        rightsListNew.clear()
        rightsListNew.add(PublicBean(R.drawable.img_rights_new1, "图片查找"))
        rightsListNew.add(PublicBean(R.drawable.img_rights_new2, "个性设置"))
        rightsListNew.add(PublicBean(R.drawable.img_rights_new3, "照片找回"))
        rightsListNew.add(PublicBean(R.drawable.img_rights_new4, "无限使用"))
        rightsListNew.add(PublicBean(R.drawable.img_rights_new5, "超清查看"))

        rightsListNew.add(PublicBean(R.drawable.img_rights_new6, "视频找回"))
        rightsListNew.add(PublicBean(R.drawable.img_rights_new7, "超快速度"))
        rightsListNew.add(PublicBean(R.drawable.img_rights_new8, "文件找回"))

        rightsList.clear()
        rightsList.add(PublicBean(R.drawable.img2_rights1, "会员标识"))
        rightsList.add(PublicBean(R.drawable.img2_rights3, "保存下载"))
        rightsList.add(PublicBean(R.drawable.img2_rights4, "高清剪辑"))

        rightsList.add(PublicBean(R.drawable.img2_rights5, "专属客服"))
        rightsList.add(PublicBean(R.drawable.img2_rights6, "免除广告"))
        rightsList.add(PublicBean(R.drawable.img2_rights9, "悬浮提词"))

        rightsList.add(PublicBean(R.drawable.img2_rights11, "口播提词"))
        rightsList.add(PublicBean(R.drawable.img2_rights12, "无限台本"))

        rightsList2.clear()
        rightsList2.add(PublicBean(R.drawable.img2_rights1, "会员标识"))
        rightsList2.add(PublicBean(R.drawable.img2_rights3, "保存下载"))
        rightsList2.add(PublicBean(R.drawable.img2_rights4, "高清剪辑"))

        rightsList2.add(PublicBean(R.drawable.img2_rights5, "专属客服"))
        rightsList2.add(PublicBean(R.drawable.img2_rights6, "免除广告"))
        rightsList2.add(PublicBean(R.drawable.img2_rights9, "悬浮提词"))

        rightsList2.add(PublicBean(R.drawable.img2_rights11, "口播提词"))
        rightsList2.add(PublicBean(R.drawable.img2_rights12, "无限台本"))

        // The first PublicBean argument here is a running number rather than a drawable. These
        // defaults are shown until requestWalk supplies remark content.
        remarkList.clear()
        remarkList.add(PublicBean(1, "1.购买会员需先查看会员专属权益；"))
        remarkList.add(PublicBean(2, "2.软件为录屏工具，如有问题联系客服；"))
        remarkList.add(PublicBean(3, "3.客服工作时间9：00-18：00；"))
        remarkList.add(PublicBean(4, "4.活动最终解释权归公司所有；"))
        remarkList.add(PublicBean(5, "5.客服邮箱：service@mail.example;"))
    }




    /**
     * Binds every list to its RecyclerView and wires the toolbar, purchase, tier, agreement,
     * exchange and skip controls. It ends by highlighting tier 0 in both price layouts.
     */
    override fun initView() {
        findViewById<TextView>(R.id.toolbar_vip).text = "VIP"
        val imageButton = findViewById<ImageButton>(R.id.toolbar_left_image_back)
        imageButton?.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.black_back))
        // The extra is read once here. When it is absent, login stays "noLogin" and every login
        // check falls to the plain-finish branch.
        if (intent.getStringExtra("login") != null) {
            login = intent.getStringExtra("login")!!
        }
        // Mirrors onBackPressed. For a screen opened from login it logs the chat client out,
        // clears the stored token and returns to LoginActivity; otherwise it just closes.
        findViewById<ImageButton>(R.id.toolbar_left_image_back).setOnClickListener {
            if (login == "login") {
                ChatClient.getInstance().logout(false, null)
                SaveUtil.token = null
                startActivity(Intent(this@VipActivity, LoginActivity::class.java).apply {
                })
                finish()
            } else {
                finish()
            }
        }
        // operateLock.doing gates repeat taps, and a false result drops the click. With
        // pay_version other than 2, requestConfig(0, "sand") only stores config, because its
        // dispatch runs only for version 2. requestChannel then starts the order.
        findViewById<Button>(R.id.btn_purchase).click {
            if (!operateLock.doing(it)) return@click
            if (pay_version == 2) {
                showPopListView()
            } else {
                requestChannel()
                requestConfig(0,"sand")
            }

        }
        // Same purchase logic as btn_purchase, for the button in the new layout.
        findViewById<Button>(R.id.btnNewPurchase).click {
            if (!operateLock.doing(it)) return@click
            if (pay_version == 2) {
                showPopListView()
            } else {
                requestChannel()
                requestConfig(0,"sand")
            }
        }
        findViewById<TextView>(R.id.vip_agreement_new).click {
            startActivity(Intent(this@VipActivity, VipAgreementActivity::class.java).apply {
            })
        }
        // A 4-column grid, so the eight rights entries fill two rows.
        findViewById<RecyclerView>(R.id.rvRights).layoutManager = GridLayoutManager(this, 4)
        val adapter = RightsAdapter().apply {
            setList(rightsList)
        }
        findViewById<RecyclerView>(R.id.rvRights).adapter = adapter

        val adapter2 = RightsAdapter().apply {
            setList(rightsList2)
        }
        findViewById<RecyclerView>(R.id.rvRights2).layoutManager = GridLayoutManager(this, 4)
        findViewById<RecyclerView>(R.id.rvRights2).adapter = adapter2


        findViewById<RecyclerView>(R.id.rvRightNew).layoutManager = GridLayoutManager(this, 4)
        val adapterNew = VipRightsNewAdapter().apply {
            setList(rightsListNew)
        }
        findViewById<RecyclerView>(R.id.rvRightNew).adapter = adapterNew

        findViewById<RecyclerView>(R.id.rvRemark).layoutManager = LinearLayoutManager(this)
        remarkAdapter.setList(remarkList)
        findViewById<RecyclerView>(R.id.rvRemark).adapter = remarkAdapter

        findViewById<RecyclerView>(R.id.rvPrice).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.rvPrice).adapter = priceAdapter
        // The tapped tier is copied into mId, mMoney and mTime before the operateLock check, so
        // the selection changes even when the purchase itself is gated.
        priceAdapter.setOnItemClickListener(object : VipPriceAdapter.OnItemClickListener {
            override fun onItemClick(pos: Int, view: View) {
                mId = priceAdapter.data[pos].id
                mMoney = priceAdapter.data[pos].money
                mTime = priceAdapter.data[pos].day_time
                if (!operateLock.doing(view)) return
                if (pay_version == 2) {
                    showPopListView()
                } else {
                    requestChannel()
                    requestConfig(0,"sand")
                }
            }
        })
        findViewById<TextView>(R.id.vip_agreement).click {
            startActivity(Intent(this@VipActivity, VipAgreementActivity::class.java).apply {
            })
        }
        findViewById<TextView>(R.id.exchange_code_text).click {
            startActivity(Intent(this@VipActivity, VipExchangeCodeActivity::class.java).apply {
            })
        }
        // memberList is still empty here, so these calls only set the highlights. requestVipList
        // calls them again once tiers exist, and that also fills the tier fields and labels.
        iniPrice(0)
        iniNewPrice(0)
        // The three new-layout cards map to tier indexes 0, 1 and 2 through iniNewPrice.
        findViewById<LinearLayout>(R.id.newLinPrice1).click {
            iniNewPrice(0)
        }
        findViewById<LinearLayout>(R.id.newLinPrice2).click {
            iniNewPrice(1)
        }
        findViewById<LinearLayout>(R.id.newLinPrice3).click {
            iniNewPrice(2)
        }
        // The three original cards map to tier indexes 0, 1 and 2 through iniPrice.
        findViewById<LinearLayout>(R.id.lin_price1).setOnClickListener {
            iniPrice(0)
        }
        findViewById<LinearLayout>(R.id.lin_price2).setOnClickListener {
            iniPrice(1)
        }
        findViewById<LinearLayout>(R.id.lin_price3).setOnClickListener {
            iniPrice(2)
        }

        // For a screen opened from login, skipping first registers the user as a tourist;
        // otherwise it goes straight to HomeActivity.
        findViewById<TextView>(R.id.tv_walk).click {
            if (login == "login") {
                requestTourist()
            } else {
                startActivity(Intent(this@VipActivity, HomeActivity::class.java).apply {
                })
                finish()
            }

        }

        // The code is trimmed before the check, so a field holding only spaces counts as empty and
        // shows the prompt toast instead of sending a request.
        findViewById<CardView>(R.id.btExchange).click {
            val exchangeCod = findViewById<EditText>(R.id.exchange_code).editableText.toString()
            val strTemp = exchangeCod.trim()
            if (strTemp.isNotEmpty()) {
                requestExchange(strTemp)
            } else {
                showToastFailure("请输入兑换码")
            }
        }
    }

    /**
     * Posts the token and invite_code. Status 1 shows the server's result text as success, any
     * other status shows it as failure, and a transport error shows a fixed failure message.
     */
    private fun requestExchange(code : String){
        val json = JSONObject()
        json.put("token", SaveUtil.token)
        json.put("invite_code", code)
        OkHttpUtils.getInstance()
            .postJson(ApiConfig.requestExchange, json.toString(), object : OkHttpUtils.HttpCallBack {
                override fun onSuccess(data: JSONObject) {
                    Logger.d("test", "用户详情 data:$data")
                    val result = Gson().fromJson(data.toString(), UserEdit::class.java)
                    if(result.status != 1){
                        showToastFailure(result.result)
                    }else{
                        showToastSuccess(result.result)
                    }
                }
                override fun onError(meg: String?) {
                    showToastFailure("兑换失败")
                }
            })
    }



    /**
     * Posts is_tourist = 1. Status 1 and a transport error both open HomeActivity and close this
     * screen, while any other status leaves the user here with no message.
     */
    private fun requestTourist(){
        val json = JSONObject()
        json.put("token", SaveUtil.token)
        json.put("is_tourist", 1)
        OkHttpUtils.getInstance()
            .postJson(ApiConfig.requestTourist, json.toString(), object : OkHttpUtils.HttpCallBack {
                override fun onSuccess(data: JSONObject) {
                    Logger.d("test", "用户详情 data:$data")
                    val result = Gson().fromJson(data.toString(), UserEdit::class.java)
                    if(result.status != 1){
                        return
                    }else{
                        startActivity(Intent( this@VipActivity,HomeActivity::class.java).apply {
                        })
                        finish()
                    }
                }
                override fun onError(meg: String?) {
                    startActivity(Intent( this@VipActivity,HomeActivity::class.java).apply {
                    })
                    finish()
                }
            })
    }

    /**
     * Highlights one of the three new-layout cards. The selected card's head, body and bottom get
     * isSelected, and its content text uses new_price_no while the other two use new_price_bottom.
     * Once tiers are loaded, it copies that tier into the purchase fields and both price labels.
     * For example, index 1 selects newLinPrice2 and sets mMoney to memberList[1].money. An index
     * outside 0..2 matches no branch but still indexes memberList.
     */
    private fun iniNewPrice(index: Int){
        when(index){
            0 -> {
                findViewById<LinearLayout>(R.id.newLinPrice1).isSelected = true
                findViewById<LinearLayout>(R.id.newLinPrice2).isSelected = false
                findViewById<LinearLayout>(R.id.newLinPrice3).isSelected = false

                findViewById<LinearLayout>(R.id.newLinPriceHead1).isSelected = true
                findViewById<LinearLayout>(R.id.newLinPriceHead2).isSelected = false
                findViewById<LinearLayout>(R.id.newLinPriceHead3).isSelected = false

                findViewById<LinearLayout>(R.id.newPrice1Bottom).isSelected = true
                findViewById<LinearLayout>(R.id.newPrice2Bottom).isSelected = false
                findViewById<LinearLayout>(R.id.newPrice3Bottom).isSelected = false

                findViewById<TextView>(R.id.newContent1).setTextColor(ContextCompat.getColor(this, R.color.new_price_no))
                findViewById<TextView>(R.id.newContent2).setTextColor(ContextCompat.getColor(this, R.color.new_price_bottom))
                findViewById<TextView>(R.id.newContent3).setTextColor(ContextCompat.getColor(this, R.color.new_price_bottom))
            }
            1 -> {
                findViewById<LinearLayout>(R.id.newLinPrice1).isSelected = false
                findViewById<LinearLayout>(R.id.newLinPrice2).isSelected = true
                findViewById<LinearLayout>(R.id.newLinPrice3).isSelected = false

                findViewById<LinearLayout>(R.id.newLinPriceHead1).isSelected = false
                findViewById<LinearLayout>(R.id.newLinPriceHead2).isSelected = true
                findViewById<LinearLayout>(R.id.newLinPriceHead3).isSelected = false

                findViewById<LinearLayout>(R.id.newPrice1Bottom).isSelected = false
                findViewById<LinearLayout>(R.id.newPrice2Bottom).isSelected = true
                findViewById<LinearLayout>(R.id.newPrice3Bottom).isSelected = false

                findViewById<TextView>(R.id.newContent1).setTextColor(ContextCompat.getColor(this, R.color.new_price_bottom))
                findViewById<TextView>(R.id.newContent2).setTextColor(ContextCompat.getColor(this, R.color.new_price_no))
                findViewById<TextView>(R.id.newContent3).setTextColor(ContextCompat.getColor(this, R.color.new_price_bottom))
            }
            2 -> {
                findViewById<LinearLayout>(R.id.newLinPrice1).isSelected = false
                findViewById<LinearLayout>(R.id.newLinPrice2).isSelected = false
                findViewById<LinearLayout>(R.id.newLinPrice3).isSelected = true

                findViewById<LinearLayout>(R.id.newLinPriceHead1).isSelected = false
                findViewById<LinearLayout>(R.id.newLinPriceHead2).isSelected = false
                findViewById<LinearLayout>(R.id.newLinPriceHead3).isSelected = true

                findViewById<LinearLayout>(R.id.newPrice1Bottom).isSelected = false
                findViewById<LinearLayout>(R.id.newPrice2Bottom).isSelected = false
                findViewById<LinearLayout>(R.id.newPrice3Bottom).isSelected = true

                findViewById<TextView>(R.id.newContent1).setTextColor(ContextCompat.getColor(this, R.color.new_price_bottom))
                findViewById<TextView>(R.id.newContent2).setTextColor(ContextCompat.getColor(this, R.color.new_price_bottom))
                findViewById<TextView>(R.id.newContent3).setTextColor(ContextCompat.getColor(this, R.color.new_price_no))

            }
        }
        // Before the tier list arrives only the highlight changes. The purchase fields keep their
        // previous values.
        if (memberList.size ==0)return
        mId = memberList[index].id
        mMoney = memberList[index].money
        mTime = memberList[index].day_time
        findViewById<TextView>(R.id.price).setText("￥" + memberList[index].money)
        findViewById<TextView>(R.id.newPrice).setText("￥" + memberList[index].money)
    }

    /**
     * The same selection logic for the original layout. The selected card's price text turns black
     * and its content white, while the others get white prices and price_bottom content. Unlike
     * iniNewPrice, it updates only the price label, not newPrice.
     */
    fun iniPrice(index: Int) {
        when (index) {
            0 -> {
                findViewById<LinearLayout>(R.id.tvPrice1Bottom).isSelected = true
                findViewById<LinearLayout>(R.id.tvPrice2Bottom).isSelected = false
                findViewById<LinearLayout>(R.id.tvPrice3Bottom).isSelected = false

                findViewById<LinearLayout>(R.id.tvPrice1Top).isSelected = true
                findViewById<LinearLayout>(R.id.lin_price1).isSelected = true

                findViewById<LinearLayout>(R.id.tvPrice2Top).isSelected = false
                findViewById<LinearLayout>(R.id.tvPrice3Top).isSelected = false

                findViewById<LinearLayout>(R.id.lin_price2).isSelected = false
                findViewById<LinearLayout>(R.id.lin_price3).isSelected = false

                findViewById<TextView>(R.id.tvPrice1).setTextColor(ContextCompat.getColor(this, R.color.black))
                findViewById<TextView>(R.id.tvPrice2).setTextColor(ContextCompat.getColor(this, R.color.white))
                findViewById<TextView>(R.id.tvPrice3).setTextColor(ContextCompat.getColor(this, R.color.white))

                findViewById<TextView>(R.id.tvContent1).setTextColor(ContextCompat.getColor(this, R.color.white))
                findViewById<TextView>(R.id.tvContent2).setTextColor(ContextCompat.getColor(this, R.color.price_bottom))
                findViewById<TextView>(R.id.tvContent3).setTextColor(ContextCompat.getColor(this, R.color.price_bottom))
            }
            1 -> {
                findViewById<LinearLayout>(R.id.tvPrice1Bottom).isSelected = false
                findViewById<LinearLayout>(R.id.tvPrice2Bottom).isSelected = true
                findViewById<LinearLayout>(R.id.tvPrice3Bottom).isSelected = false

                findViewById<LinearLayout>(R.id.tvPrice1Top).isSelected = false
                findViewById<LinearLayout>(R.id.lin_price1).isSelected = false

                findViewById<LinearLayout>(R.id.tvPrice2Top).isSelected = true
                findViewById<LinearLayout>(R.id.lin_price2).isSelected = true

                findViewById<LinearLayout>(R.id.tvPrice3Top).isSelected = false
                findViewById<LinearLayout>(R.id.lin_price3).isSelected = false

                findViewById<TextView>(R.id.tvPrice1).setTextColor(ContextCompat.getColor(this, R.color.white))
                findViewById<TextView>(R.id.tvPrice2).setTextColor(ContextCompat.getColor(this, R.color.black))
                findViewById<TextView>(R.id.tvPrice3).setTextColor(ContextCompat.getColor(this, R.color.white))

                findViewById<TextView>(R.id.tvContent1).setTextColor(ContextCompat.getColor(this, R.color.price_bottom))
                findViewById<TextView>(R.id.tvContent2).setTextColor(ContextCompat.getColor(this, R.color.white))
                findViewById<TextView>(R.id.tvContent3).setTextColor(ContextCompat.getColor(this, R.color.price_bottom))
            }
            2 -> {
                findViewById<LinearLayout>(R.id.tvPrice1Bottom).isSelected = false
                findViewById<LinearLayout>(R.id.tvPrice2Bottom).isSelected = false
                findViewById<LinearLayout>(R.id.tvPrice3Bottom).isSelected = true

                findViewById<LinearLayout>(R.id.lin_price1).isSelected = false
                findViewById<LinearLayout>(R.id.lin_price2).isSelected = false
                findViewById<LinearLayout>(R.id.lin_price3).isSelected = true

                findViewById<LinearLayout>(R.id.tvPrice3Top).isSelected = true
                findViewById<LinearLayout>(R.id.tvPrice2Top).isSelected = false
                findViewById<LinearLayout>(R.id.tvPrice1Top).isSelected = false

                findViewById<TextView>(R.id.tvPrice3).setTextColor(ContextCompat.getColor(this, R.color.black))
                findViewById<TextView>(R.id.tvPrice1).setTextColor(ContextCompat.getColor(this, R.color.white))
                findViewById<TextView>(R.id.tvPrice2).setTextColor(ContextCompat.getColor(this, R.color.white))

                findViewById<TextView>(R.id.tvContent1).setTextColor(ContextCompat.getColor(this, R.color.price_bottom))
                findViewById<TextView>(R.id.tvContent2).setTextColor(ContextCompat.getColor(this, R.color.price_bottom))
                findViewById<TextView>(R.id.tvContent3).setTextColor(ContextCompat.getColor(this, R.color.white))

            }
        }
        // Same early stop as iniNewPrice while memberList is empty.
        if (memberList.size ==0)return
        mId = memberList[index].id
        mMoney = memberList[index].money
        mTime = memberList[index].day_time
        findViewById<TextView>(R.id.price).setText("￥" + memberList[index].money)
    }

    /**
     * For a screen opened from login, membership is re-checked on every resume, for example after
     * returning from a payment app, and the screen leaves for home once member_time is set.
     * hideLoading then clears any spinner left from a purchase attempt.
     */
    override fun onResume() {
        super.onResume()
        if(login == "login") {
            requestUserDetail()
        }
        hideLoading()
    }

    /**
     * A non-null member_time counts as an active membership: it opens HomeActivity and finishes.
     * Null data, a null member_time and transport errors all leave the screen as it is.
     */
    private fun requestUserDetail(){
        val json = JSONObject()
        json.put("token", SaveUtil.token)
        OkHttpUtils.getInstance()
            .postJson(ApiConfig.requestUserDetail, json.toString(), object : OkHttpUtils.HttpCallBack {
                override fun onSuccess(data: JSONObject) {
                    Logger.d("test", "用户详情 data:$data")
                    val result = Gson().fromJson(data.toString(), UserDetailBean::class.java)
                    if (result.data == null)return
                    if (result.data.member_time != null) {
                        startActivity(Intent(this@VipActivity, HomeActivity::class.java).apply {
                        })
                        finish()
                    }
                }
                override fun onError(meg: String?) {
                }
            })
    }

    /**
     * The four requests are issued back to back, each handled in its own callback. Purchase code
     * depends on vipDataBean and pay_version having arrived first.
     */
    override fun start() {
        requestVipList()
        requestWalk()
        requestData()
        payVersion()
    }

    /**
     * Loads the tiers and fills both price layouts. The callback reads data[0], data[1] and
     * data[2] directly, so the response must hold at least three tiers or indexing throws.
     */
    private fun requestVipList() {
        val json = JSONObject()
        json.put("token", SaveUtil.token)
        json.put("app_id", 184)
        OkHttpUtils.getInstance()
                .postJson(ApiConfig.requestVipList, json.toString(), object : OkHttpUtils.HttpCallBack {
                    @SuppressLint("SetTextI18n")
                    override fun onSuccess(data: JSONObject) {
                        Logger.d("test", "会员列表 data:$data")
                        val result = Gson().fromJson(data.toString(), VipListResponse::class.java)
                        result.data?.let {
                            memberList = it
                            // Runs only on the first response, so mId takes tier 0's id once.
                            if (state) {
                                mId = result.data[0].id
                                state = false
                            }
                            // Re-applied now that memberList is filled, so mId, mMoney and mTime
                            // and the price labels reflect tier 0. This also resets any card the
                            // user picked earlier.
                            iniPrice(0)
                            iniNewPrice(0)
                            findViewById<TextView>(R.id.price).text = "￥" + result.data[0].money
                            findViewById<TextView>(R.id.newPrice1).text = "￥" + StringUtil.ifMoney(result.data[0].money)
                            findViewById<TextView>(R.id.newPrice2).text = "￥" + StringUtil.ifMoney(result.data[1].money)
                            findViewById<TextView>(R.id.newPrice3).text = "￥" + StringUtil.ifMoney(result.data[2].money)
                            // The newDay labels show each tier's price field. The tvRemark labels
                            // below show day_time followed by 天, for example "90天".
                            findViewById<TextView>(R.id.newDay1).text = result.data[0].price.toString()
                            findViewById<TextView>(R.id.newDay2).text = result.data[1].price.toString()
                            findViewById<TextView>(R.id.newDay3).text = result.data[2].price.toString()
                            findViewById<TextView>(R.id.tvPrice1).text = "￥" + StringUtil.ifMoney(result.data[0].money)
                            findViewById<TextView>(R.id.tvPrice2).text = "￥" + StringUtil.ifMoney(result.data[1].money)
                            findViewById<TextView>(R.id.tvPrice3).text = "￥" + StringUtil.ifMoney(result.data[2].money)

                            findViewById<TextView>(R.id.tvRemark1).text = result.data[0].day_time.toString()+"天"
                            findViewById<TextView>(R.id.tvRemark2).text = result.data[1].day_time.toString()+"天"
                            findViewById<TextView>(R.id.tvRemark3).text = result.data[2].day_time.toString()+"天"

                            findViewById<TextView>(R.id.original1).text = "￥" + StringUtil.ifMoney(result.data[0].originalMoney)
                            findViewById<TextView>(R.id.original2).text = "￥" + StringUtil.ifMoney(result.data[1].originalMoney)
                            findViewById<TextView>(R.id.original3).text = "￥" + StringUtil.ifMoney(result.data[2].originalMoney)

                            findViewById<TextView>(R.id.newOriginal1).text = "￥" + StringUtil.ifMoney(result.data[0].originalMoney)
                            findViewById<TextView>(R.id.newOriginal2).text = "￥" + StringUtil.ifMoney(result.data[1].originalMoney)
                            findViewById<TextView>(R.id.newOriginal3).text = "￥" + StringUtil.ifMoney(result.data[2].originalMoney)

                            // Savings are originalMoney minus money as Doubles. If they parse to
                            // 58.0 and 30.0, the label reads 立省28.0元, because Double's toString
                            // keeps the ".0".
                            val price1 = StringUtil.ifMoney(result.data[0].originalMoney).toDouble() - StringUtil.ifMoney(result.data[0].money).toDouble()
                            val price2 = StringUtil.ifMoney(result.data[1].originalMoney).toDouble() - StringUtil.ifMoney(result.data[1].money).toDouble()
                            val price3 = StringUtil.ifMoney(result.data[2].originalMoney).toDouble() - StringUtil.ifMoney(result.data[2].money).toDouble()

                            findViewById<TextView>(R.id.tvContent1).text = "立省$price1" + "元"
                            findViewById<TextView>(R.id.tvContent2).text = "立省$price2" + "元"
                            findViewById<TextView>(R.id.tvContent3).text = "立省$price3" + "元"

                            // The list view receives the same tier list that memberList holds.
                            priceAdapter.setList(result.data)
                            priceAdapter.notifyDataSetChanged()

                        }
                    }

                    override fun onError(meg: String?) {
                        Logger.d("test", "会员列表 meg:$meg")
                    }
                })
    }


    /**
     * Loads the page settings and picks the layout. With is_head == 1 the primary layout shows,
     * and each optional block (walk text, image, top text, exchange rows, title, remarks) appears
     * only when its id is above 0 and its object is non-null. Any other is_head shows the news
     * layout with bg_new. Both outcomes and errors end with hideLoading.
     */
    private fun requestWalk() {
        val json = JSONObject()
        json.put("token", SaveUtil.token)
        OkHttpUtils.getInstance()
            .postJson(ApiConfig.requestVipSet, json.toString(), object : OkHttpUtils.HttpCallBack {
                override fun onSuccess(data: JSONObject) {
                    val result = Gson().fromJson(data.toString(), VipSetBean::class.java)
                    result.data?.let {
                        if (it.data.is_head == 1){
                            findViewById<LinearLayout>(R.id.news).visibility = View.GONE
                            findViewById<RelativeLayout>(R.id.primary).visibility = View.VISIBLE
                            // The local background is loaded first. It is then replaced by the
                            // server image when material is present, or by a black drawable
                            // otherwise.
                            Glide.with(this@VipActivity).load(R.drawable.vip_bg_new).into(findViewById<ImageView>(R.id.vipImg))
                            if (it.data.visit_id > 0 && it.data.visit != null) {
                                findViewById<LinearLayout>(R.id.linWalk).visibility = View.VISIBLE
                                findViewById<TextView>(R.id.tv_walk).text = it.data.visit.content
                            } else {
                                findViewById<LinearLayout>(R.id.linWalk).visibility = View.GONE
                            }
                            if (it.data.material_id > 0 && it.data.material != null) {
                                Glide.with(this@VipActivity).load(it.data.material.content).into(findViewById<ImageView>(R.id.vipImg))
                            } else {
                                findViewById<ImageView>(R.id.vipImg).setImageDrawable(getDrawable(R.color.black))
                            }
                            if (it.data.is_top > 0 && it.data.top != null){
                                findViewById<TextView>(R.id.head_text).visibility = View.VISIBLE
                                findViewById<TextView>(R.id.head_text).text = it.data.top.content
                            }else{
                                findViewById<TextView>(R.id.head_text).visibility = View.GONE
                            }

                            // Any positive is_exchange shows both the agreement row and the
                            // exchange-code row; 0 or less hides both.
                            if (it.data.is_exchange > 0){
                                if (it.data.is_exchange == 1){
                                    findViewById<LinearLayout>(R.id.lin_agreement).visibility = View.VISIBLE
                                    findViewById<LinearLayout>(R.id.linCode).visibility = View.VISIBLE
                                }else {
                                    findViewById<LinearLayout>(R.id.lin_agreement).visibility = View.VISIBLE
                                    findViewById<LinearLayout>(R.id.linCode).visibility = View.VISIBLE
                                }

                            }else{
                                findViewById<LinearLayout>(R.id.lin_agreement).visibility = View.GONE
                                findViewById<LinearLayout>(R.id.linCode).visibility = View.GONE
                            }

                            if (it.data.head_id > 0 && it.data.head != null){
                                findViewById<TextView>(R.id.toolbar_vip).text = it.data.head.content
                            }else{
                                findViewById<TextView>(R.id.toolbar_vip).text = "VIP"
                            }

                            if (it.data.remark_id > 0 && it.data.remark != null){
                                findViewById<LinearLayout>(R.id.lvRemarks).visibility = View.VISIBLE
                                remarkList.clear()

                                // For content of size 3, i takes 0, 1 and 2. For size 0 the range
                                // 0..-1 is empty, so the remarks list ends up empty while
                                // lvRemarks stays visible.
                                for (i in 0..(it.data.remark.content.size-1)){
                                    remarkList.add(PublicBean(i,it.data.remark.content[i]))
                                }
                                remarkAdapter.setList(remarkList)
                                remarkAdapter.notifyDataSetChanged()

                            }else {
                                findViewById<LinearLayout>(R.id.lvRemarks).visibility = View.GONE
                            }
                        }else{
                            findViewById<ImageView>(R.id.bg_new).visibility = View.VISIBLE
                            findViewById<ImageView>(R.id.vipImg).visibility = View.GONE
                            findViewById<LinearLayout>(R.id.news).visibility = View.VISIBLE
                            findViewById<RelativeLayout>(R.id.primary).visibility = View.GONE
                        }
                    }
                    hideLoading()
                }

                override fun onError(meg: String?) {
                    Logger.d("test", "获取支付信息 meg:$meg")
                    hideLoading()
                }
            })
    }

    /**
     * Fetches the pay data for this build flavor into vipDataBean. Only the error path hides the
     * loading indicator.
     */
    private fun requestData() {
        val json = JSONObject()
        json.put("token", SaveUtil.token)
        json.put("code", APKVersionCodeUtils.getFlavor())
        OkHttpUtils.getInstance()
                .postJson(ApiConfig.requestVipData, json.toString(), object : OkHttpUtils.HttpCallBack {
                    @SuppressLint("SetTextI18n")
                    override fun onSuccess(data: JSONObject) {
                        Logger.d("test", "支付数据 data:$data")
                        val result = Gson().fromJson(data.toString(), PayDataBean::class.java)
                        result?.let {
                            vipDataBean = it
                        }
                    }

                    override fun onError(meg: String?) {
                        hideLoading()
                        Logger.d("test", "支付数据 meg:$meg")
                    }

                })
    }

    /**
     * 下单接口
     */
     fun requestOrder(id: Int, type: String, pay_type: Int) {
        // Places an order with level_id, merchant_type and pay_type. The response goes to
        // RequestOrderCallback, which receives pay_type and this activity. requestConfig calls
        // this for the primeval channel, and also for the alipay channel when Alipay is chosen.
        val json = JSONObject()
        json.put("token", SaveUtil.token)
        json.put("level_id", id)
        json.put("merchant_type", type)
        json.put("pay_type", pay_type)
        Logger.d("test", "获取订单信息 json:$json")
        OkHttpUtils.getInstance()
            .postJson(ApiConfig.requestOrder, json.toString(), RequestOrderCallback(pay_type,this))
    }

    /**
     * Only the first returned channel's pay_status counts. Each of the six known statuses goes to
     * requestOrderList with that status as the type. "false", a null list or an empty list shows
     * the paused toast and hides loading. An unrecognised status falls into the empty else branch.
     */
    private fun requestChannel() {
        showLoading()
        val json = JSONObject()
        json.put("token", SaveUtil.token)
        json.put("app_id", 184)
        json.put("code", APKVersionCodeUtils.getFlavor())
        OkHttpUtils.getInstance()
            .postJson(ApiConfig.requestChannel, json.toString(), object : OkHttpUtils.HttpCallBack {
                override fun onSuccess(data: JSONObject) {
                    val result = Gson().fromJson(data.toString(), ChannelBean::class.java)
                    result.data?.takeIf { it.isNotEmpty() }?.let {
                        when (it[0].pay_status) {
                            "primeval" -> {
                                requestOrderList(mId, mMoney, it[0].pay_status)
                            }
                            "alipay" -> {
                                requestOrderList(mId, mMoney, it[0].pay_status)
                            }
                            "sandH5" -> {
                                requestOrderList(mId, mMoney, it[0].pay_status)
                            }
                            "reapal" -> {
                                requestOrderList(mId, mMoney, it[0].pay_status)
                            }
                            "sxy" -> {
                                requestOrderList(mId, mMoney, it[0].pay_status)
                            }
                            "sand" -> {
                                requestOrderList(mId, mMoney, it[0].pay_status)
                            }
                            "false" -> {
                                toast(this@VipActivity, "暂停会员充值业务！")
                                hideLoading()
                            }
                            else -> {
                            }
                        }
                    } ?:
                    run {
                        toast(this@VipActivity, "暂停会员充值业务！")
                        hideLoading()
                    }
                }

                override fun onError(meg: String?) {
                    Logger.d("test", "获取支付信息 meg:$meg")
                    hideLoading()
                }
            })
    }

    /**
     * Stores pay_version from the server. Null data or an error leaves it unchanged, so purchases
     * keep the channel route.
     */
    private fun payVersion() {
        val json = JSONObject()
        json.put("token", SaveUtil.token)
        json.put("channel", APKVersionCodeUtils.getFlavor())

        OkHttpUtils.getInstance()
            .postJson(ApiConfig.payVersion, json.toString(), object : OkHttpUtils.HttpCallBack {
                override fun onSuccess(data: JSONObject) {
                    Logger.d("test", "用户详情 data:$data")
                    val result = Gson().fromJson(data.toString(), payBean::class.java)
                    if (result.data == null)return
                    pay_version = result.data.pay_version
                }

                override fun onError(meg: String?) {
                }

            })
    }

    /**
     * Shows loading, stores config, then, only when pay_version is 2, dispatches on pay_type. 1
     * uses channel[0].pay_wx and 2 uses channel[0].pay_ali. "primeval" (and "alipay" for pay_type
     * 2) orders through requestOrder, and any other channel goes to payItem. Other pay_type values
     * show the paused toast. This needs vipDataBean to be loaded.
     */
    fun requestConfig(pay_type: Int,type : String) {
        showLoading()
        val json2 = JSONObject()
        json2.put("token", SaveUtil.token)
        json2.put("type", type)
        Logger.d("test", "配置信息 json:$json2")
        OkHttpUtils.getInstance().postJson(ApiConfig.requestConfig, json2.toString(), object : OkHttpUtils.HttpCallBack {
            override fun onSuccess(data: JSONObject) {
                Logger.d("test", "配置信息+++++ data:$data")
                val result = Gson().fromJson(data.toString(), ConfigBean::class.java)
                hideLoading()
                result?.let {
                    config = it
                }
                if (pay_version == 2){
                    when(pay_type){
                        1 -> {
                            if (vipDataBean.channel[0].pay_wx == "primeval"){
                                requestOrder(mId, vipDataBean.channel[0].pay_wx,pay_type)
                            }else{
                                payItem(mId,vipDataBean.channel[0].pay_wx,pay_type)
                            }
                        }
                        2 -> {
                            if (vipDataBean.channel[0].pay_ali == "primeval"){
                                requestOrder(mId, vipDataBean.channel[0].pay_ali,pay_type)
                            }else if (vipDataBean.channel[0].pay_ali == "alipay"){
                                requestOrder(mId, vipDataBean.channel[0].pay_ali,pay_type)
                            }else{
                                payItem(mId,vipDataBean.channel[0].pay_ali,pay_type)
                            }
                        }
                        else -> {
                            showToastFailure("已暂停支付业务")
                        }
                    }
                }
            }

            override fun onError(meg: String?) {
                Logger.d("test", "配置信息+++++ onError:$meg")
                hideLoading()
            }
        })
    }

    /**
     * 获取支付信息
     */
    private fun requestOrderList(id: Int, money: String, type: String) {
        // Only the token goes in the body. The channel type and tier id travel to
        // RequestOrderListCallback with this activity instead.
        val json2 = JSONObject()
        json2.put("token", SaveUtil.token)
        Logger.d("test", "获取支付信息 json:$json2")
        OkHttpUtils.getInstance()
                .postJson(ApiConfig.requestPayType, json2.toString(), RequestOrderListCallback(type,this,id))
    }

    /**
     * 发起支付签名
     */
    fun payItem(id: Int, type: String?, pay_type: Int) {
        // Loading is hidden before the request, so nothing shows while the signing call is in
        // flight. The response goes to PayItemCallback along with the type and pay_type.
        hideLoading()
        val json2 = JSONObject()
        json2.put("token", SaveUtil.token)
        json2.put("merchant_type", type)
        json2.put("pay_type", pay_type)
        // The four device values are joined as IMEI_Mac/Serial_PseudoID. For parts A, B, C and D
        // the field reads "A_B/C_D".
        json2.put("terminal_info", MacUtil.getIMEI(this) + "_" + MacUtil.getMac(this) + "/" + MacUtil.getSerialNumber() + "_" + MacUtil.getUniquePsuedoID())
        json2.put("level_id", id)
        json2.put("ip", MacUtil.getlocalIp())
        Logger.d("test", "获取订单信息 json:$json2")
        OkHttpUtils.getInstance().postJson(ApiConfig.requestPayItem, json2.toString(), PayItemCallback(type,this,pay_type))

    }
    /**
     * 下单 - 支付方式
     */
    @SuppressLint("SetTextI18n")
    private fun showPopListView() {
        // bgAlpha(0.5f) dims the screen and the dismiss listener restores it to 1. The freshly
        // inflated copy of activity_vip serves only as the anchor view for showAtLocation.
        bgAlpha(0.5f)
        val view1: View = LayoutInflater.from(this).inflate(R.layout.template_order_payment_method, null)
        val view = LayoutInflater.from(this).inflate(R.layout.activity_vip, null)
        // Reset on every open so an earlier popup's choice does not carry over. The branches below
        // set it from what is available.
        payWay = 3
        view1.findViewById<TextView>(R.id.op_time).text = "${mTime}天会员"
        // The check compares text, so only the exact string "0.00" hides the reduction rows; "0"
        // or "0.0" would show them.
        if (vipDataBean.channel[0].discount.equals("0.00")) {
            view1.findViewById<LinearLayout>(R.id.op_lin_reduction).visibility = View.GONE
            view1.findViewById<CardView>(R.id.op_original_price_lin).visibility = View.GONE
        } else {
            view1.findViewById<LinearLayout>(R.id.op_lin_reduction).visibility = View.VISIBLE
            view1.findViewById<CardView>(R.id.op_original_price_lin).visibility = View.VISIBLE
        }
        view1.findViewById<TextView>(R.id.op_pay_reduction).text = "立减" + vipDataBean.channel[0].discount + "元"
        view1.findViewById<TextView>(R.id.op_original_price).text = "¥" + StringUtil.ifMoney(mMoney).toString()
        view1.findViewById<TextView>(R.id.op_original_price).paint.isAntiAlias = true //抗锯齿
        view1.findViewById<TextView>(R.id.op_original_price).paint.setFlags(Paint.STRIKE_THRU_TEXT_FLAG)//中划线
        // The popup takes half the screen height; for example, 2000 px gives 1000.
        val heightPixels = window.windowManager.defaultDisplay.height
        val height = (heightPixels * 0.5).toInt()
        val popupWindow = CustomPopWindow.PopupWindowBuilder(this)
            .setView(view1)
            .size(ViewGroup.LayoutParams.MATCH_PARENT, height)
            .setOnDissmissListener { bgAlpha(1f) }
            .setAnimationStyle(R.style.PopAnimation)
            .create()
            .showAtLocation(view, Gravity.BOTTOM, 0, 0)
        // WeChat rows show when is_pay_wx is 1. Showing them hides the struck-through original
        // price, which the Alipay branch may show again.
        if (vipDataBean.channel[0].is_pay_wx == 1) {
            view1.findViewById<ImageView>(R.id.op_weChat_payment).visibility = View.VISIBLE
            view1.findViewById<LinearLayout>(R.id.op_weChat_payment_item).visibility = View.VISIBLE
            view1.findViewById<View>(R.id.op_line).visibility = View.VISIBLE
            view1.findViewById<TextView>(R.id.op_original_price).visibility = View.GONE
        } else {
            view1.findViewById<ImageView>(R.id.op_weChat_payment).visibility = View.GONE
            view1.findViewById<LinearLayout>(R.id.op_weChat_payment_item).visibility = View.GONE
            view1.findViewById<View>(R.id.op_line).visibility = View.GONE
        }
        // When Alipay is available it wins as the default even if WeChat is also on. The shown
        // price is mMoney minus the discount, for example 30 - 5.00 = 25.0. If only WeChat is on,
        // the full mMoney is shown with payWay 1; if neither is on, payWay 3 and the button reads
        // as paused.
        if (vipDataBean.channel[0].is_pay_ali == 1) {
            view1.findViewById<ImageView>(R.id.op_aliPay).visibility = View.VISIBLE
            view1.findViewById<LinearLayout>(R.id.op_aliPay_item).visibility = View.VISIBLE
            view1.findViewById<TextView>(R.id.op_original_price).visibility = View.VISIBLE
            if (vipDataBean.channel[0].discount.equals("0.00")) {
                view1.findViewById<LinearLayout>(R.id.op_lin_reduction).visibility = View.GONE
                view1.findViewById<CardView>(R.id.op_original_price_lin).visibility = View.GONE
            } else {
                view1.findViewById<LinearLayout>(R.id.op_lin_reduction).visibility = View.VISIBLE
                view1.findViewById<CardView>(R.id.op_original_price_lin).visibility = View.VISIBLE
            }
            val money = mMoney.toDouble() - vipDataBean.channel[0].discount.toDouble()
            view1.findViewById<Button>(R.id.op_button).text = "支付宝支付：${StringUtil.ifMoney(money.toString())}元"
            view1.findViewById<TextView>(R.id.op_price).text = StringUtil.ifMoney(money.toString()).toString()
            view1.findViewById<ImageView>(R.id.op_aliPay).isSelected = true
            payWay = 2
        } else {
            view1.findViewById<ImageView>(R.id.op_aliPay).visibility = View.GONE
            view1.findViewById<LinearLayout>(R.id.op_aliPay_item).visibility = View.GONE
            // The divider is hidden whenever Alipay is off, including when the WeChat row stays
            // visible.
            view1.findViewById<View>(R.id.op_line).visibility = View.GONE
            if (vipDataBean.channel[0].is_pay_wx == 1) {
                view1.findViewById<Button>(R.id.op_button).text = "微信支付：${StringUtil.ifMoney(mMoney)}元"
                view1.findViewById<ImageView>(R.id.op_weChat_payment).isSelected = true
                view1.findViewById<TextView>(R.id.op_price).text = StringUtil.ifMoney(mMoney).toString()
                payWay = 1
            } else {
                view1.findViewById<Button>(R.id.op_button).text = "暂停支付业务"
                payWay = 3
            }
        }
        // Each listener gets the popup or its view plus this activity. They coordinate through the
        // shared payWay field.
        view1.findViewById<LinearLayout>(R.id.op_pay_close)
                .click(PopCloseListener(popupWindow, this))
        view1.findViewById<LinearLayout>(R.id.op_aliPay_item)
                .click(PopAliPayListener(view1, this))
        view1.findViewById<LinearLayout>(R.id.op_weChat_payment_item)
                .click(PopWeChatListener(view1, this))
        view1.findViewById<Button>(R.id.op_button)?.click(PopPayListener(popupWindow, this))
    }

    /**
     * 拼装订单参数并调起收银台
     */
    fun paymentInformation(data: PayItem.Data) {
        // Builds the cashier JSON from the server's PayItem.Data plus config fields and hands it
        // to PayUtil.CashierPay. Because config is read here, this requires a prior requestConfig
        // success. Any exception is caught and ignored, and CashierPay still runs with whatever
        // fields were put before the failure.
        val json2 = JSONObject()
        try {
            json2.put("version", data.version)
            json2.put("sign_type", "MD5")
            json2.put("mer_no", data.mer_no)
            json2.put("mer_key", data.mer_key)
            json2.put("mer_order_no", data.mer_order_no)
            json2.put("create_time", data.create_time)
            json2.put("expire_time", data.expire_time)
            json2.put("order_amt", data.order_amt)
            json2.put("notify_url", data.notify_url)
            json2.put("return_url", data.return_url)
            json2.put("create_ip", data.create_ip)
            json2.put("goods_name", data.goods_name)
            json2.put("store_id", data.store_id)
            json2.put("product_code", data.product_code)
            json2.put("clear_cycle", data.clear_cycle)
            val pay_extra = JSONObject()
            json2.put("pay_extra", data.pay_extra)
            pay_extra.put("mer_app_id", config.mer_app_id)
            pay_extra.put("openid", config.openid)
            pay_extra.put("buyer_id", config.buyer_id)
            pay_extra.put("wx_app_id", config.wx_app_id)
            pay_extra.put("gh_ori_id", config.gh_ori_id)
            pay_extra.put("path_url", config.path_url)
            pay_extra.put("miniProgramType", config.miniProgramType)
            // These four come from config, not from the order data.
            json2.put("accsplit_flag", config.accsplit_flag)
            json2.put("jump_scheme", config.jump_scheme)
            json2.put("activity_no", config.activity_no)
            json2.put("benefit_amount", config.benefit_amount)
            val signKey = config.signKey
            val signMap: MutableMap<String, String> = HashMap()
            // getString throws JSONException if a key is missing, which lands in the catch. The
            // two discount fields below use optString so their absence only skips them.
            signMap["version"] = json2.getString("version")
            signMap["mer_no"] = json2.getString("mer_no")
            signMap["mer_key"] = json2.getString("mer_key")
            signMap["mer_order_no"] = json2.getString("mer_order_no")
            signMap["create_time"] = json2.getString("create_time")
            signMap["order_amt"] = json2.getString("order_amt")
            signMap["notify_url"] = json2.getString("notify_url")
            signMap["create_ip"] = json2.getString("create_ip")
            signMap["store_id"] = json2.getString("store_id")
            signMap["pay_extra"] = json2.getString("pay_extra")
            signMap["accsplit_flag"] = json2.getString("accsplit_flag")
            signMap["sign_type"] = json2.getString("sign_type")
            // 为空的优惠字段不参与签名
            if (!TextUtils.isEmpty(json2.optString("activity_no"))) {
                signMap["activity_no"] = json2.getString("activity_no")
            }
            if (!TextUtils.isEmpty(json2.optString("benefit_amount"))) {
                signMap["benefit_amount"] = json2.getString("benefit_amount")
            }
            // The entries are joined in the order MD5Utils.sortMap returns as key=value&, then
            // key=signKey is appended. If sortMap yields mer_no=M then version=V and signKey is K,
            // buf becomes "mer_no=M&version=V&key=K".
            val newmap = MD5Utils.sortMap(signMap)
            val buf = StringBuilder()
            for ((key, value) in newmap) {
                buf.append(key).append("=").append(value).append("&")
            }
            buf.append("key").append("=").append(signKey)

            // The sign sent is the one supplied in the server data.
            json2.put("sign", data.sign)
            Logger.d("test", json2.toString())
        } catch (e: Exception) {
            e.stackTrace
        }
        PayUtil.CashierPay(this@VipActivity, json2.toString())
    }

    /**
     * 微信 App 支付
     */
    fun wxPay(data: WeChatBean) {
        // The API uses the appId from the server response. The request is sent only when the
        // installed WeChat reports an API level of at least PAY_SUPPORTED_SDK_INT; otherwise the
        // method does nothing and shows no message. Any exception while sending is shown as a
        // failure toast with its message.
        val api = WXAPIFactory.createWXAPI(this, data.data.appId, false)
        if (api.wxAppSupportAPI >= Build.PAY_SUPPORTED_SDK_INT) {
            try {
                val req = PayReq()
                req.appId = data.data.appId
                req.partnerId = data.data.partnerId
                req.prepayId = data.data.prepayId
                req.nonceStr = data.data.nonceStr
                req.timeStamp = data.data.timeStamp
                req.packageValue = data.data.packageValue
                req.sign = data.data.sign
                req.extData = "app data"
                showToastSuccess("正在为你调起支付")
                api.sendReq(req)
            } catch (e: Exception) {
                showToastFailure("异常：" + e.message)
            }
        }
    }

    fun executePay(orderInfo: String) {
        // payV2 blocks until the payment finishes, so it runs on a new thread. Its result map
        // reaches the UI through mHandler as a message tagged with SDK_PAY_FLAG.
        val payRunnable = Runnable {
            val alipay = PayTask(this)
            val result = alipay.payV2(orderInfo, true)
            val msg = Message()
            msg.what = SDK_PAY_FLAG
            msg.obj = result
            mHandler.sendMessage(msg)
        }
        val payThread = Thread(payRunnable)
        payThread.start()
    }



    /**
     * 在主线程处理支付宝支付结果
     */
    @SuppressLint("HandlerLeak")
    private val mHandler: Handler = object : Handler() {
        // Turns the Alipay status into a toast. On success the screen stays open, so a later
        // resume can run the membership check. On cancel or any other status the screen closes
        // after the toast.
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                SDK_PAY_FLAG -> {
                    @Suppress("UNCHECKED_CAST")
                    val payResult = PayResult(msg.obj as Map<String, String>)

                    val resultStatus = payResult.getResultStatus()
                    Logger.d("test", "resultStatus = $resultStatus")
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        showToastSuccess("支付成功")
                    } else if (TextUtils.equals(resultStatus, "6001")) {
                        //用户取消支付
                        showToastFailure("用户取消支付")
                        finish()
                    } else {
                        showToastFailure("支付失败")
                        finish()
                    }
                }
                else -> {
                }
            }
        }
    }

    /**
     * 通过微信小程序支付
     *
     * @param context
     * @param orderInfo
     */
    private fun startWxPay(context: Context?, orderInfo: OrderInfo) {
        // Registers the order's WeChat app id, then opens the mini program named by ghOriId. The
        // path is pathUrl followed by token_id=tokenId, so pathUrl "p?" with tokenId "T" gives
        // "p?token_id=T". miniProgramType is parsed with toInt, so non-numeric text throws
        // NumberFormatException.
        val WXapi: IWXAPI = WXAPIFactory.createWXAPI(context, orderInfo.wxAppId)

        WXapi.registerApp(orderInfo.wxAppId)

        val req = WXLaunchMiniProgram.Req()

        req.userName = orderInfo.ghOriId
        req.path = orderInfo.pathUrl + "token_id=" + orderInfo.tokenId

        //小程序版本：0为正式版，1为开发版，2为体验版
        req.miniprogramType = orderInfo.miniProgramType.toInt()
        WXapi.sendReq(req)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A null intent or any result other than RESULT_OK is ignored before the request code is
        // looked at.
        if (data == null) {
            return
        }
        if (resultCode != Activity.RESULT_OK) {
            return
        }

        when (requestCode) {
            UNION_CODE -> {
                val extras = data.extras ?: return
                // pay_result：success、fail、cancel 分别代表支付成功、支付失败、取消支付
                val payResult = extras.getString("pay_result")
                // The match ignores case, so "SUCCESS" also shows 支付成功, and any other or missing
                // value shows 支付异常.
                val msg = when {
                    payResult.equals("success", true) -> "支付成功"
                    payResult.equals("fail", true) -> "支付失败"
                    payResult.equals("cancel", true) -> "用户取消支付"
                    else -> "支付异常"
                }
                AlertDialog.Builder(this)
                    .apply {
                        setMessage(msg)
                        setInverseBackgroundForced(true)
                        setNegativeButton("确定") { dialog, _ ->
                            dialog.dismiss()
                        }
                        // The dialog is created and shown inside apply; 确定 only dismisses it.
                        create().show()
                    }
            }
            PAY_CODE -> {
                // The non-null cast needs an OrderInfo under "orderInfo". The mini program
                // launches only when that order carries a tokenId.
                val responseInfo = data.getSerializableExtra("orderInfo") as OrderInfo
                // 返回 tokenId 时通过微信小程序支付
                if (!TextUtils.isEmpty(responseInfo.tokenId)) {
                    startWxPay(this, responseInfo)
                }
            }
            else -> {
            }
        }

    }

    /**
     * A new intent re-runs the membership check for a screen opened from login, the same way
     * onResume does.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)

        val uri: Uri? = intent.data

        if(login == "login") {
            requestUserDetail()
        }

        if (uri != null) {

            val payCode: String? = uri.getQueryParameter("payCode")

        }
    }

    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        // Runs KeyBoardUtils.isSoftInputShow on every touch before normal dispatch, and ignores
        // its result.
        KeyBoardUtils.isSoftInputShow(this@VipActivity)
        return super.dispatchTouchEvent(ev)
    }

    /**
     * super is not called; finish closes the screen on both branches. Screens opened from login
     * also log out and go back to LoginActivity, matching the toolbar back button.
     */
    override fun onBackPressed() {
        if (login == "login") {
            ChatClient.getInstance().logout(false, null)
            SaveUtil.token = null
            startActivity(Intent(this, LoginActivity::class.java).apply {
            })
            finish()
        } else {
            finish()
        }
    }

}
