/*
 * Shows the user's profile tab. On each resume it fetches the user's details and a channel audit
 * flag through OkHttpUtils, stores the membership fields in SaveUtil, and fills in the avatar,
 * nickname, membership and feedback labels. initView links the adapter rows, and initClick links
 * the fixed layout entries, to activities, the customer-service chat, and confirm dialogs for
 * logging out or deleting the account. start() records userId and imgStr, which requestLogout and
 * the chat avatar provider read later, so until a detail response arrives they hold 0 and an empty
 * string. Every logout path logs out of the chat client, clears SaveUtil.token, resets the header
 * and opens LoginActivity.
 */
package com.belvenor.ltjlh.ui.activity.home

import android.annotation.SuppressLint
import android.content.DialogInterface
import android.content.Intent
import android.text.TextUtils
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.belvenor.ltjlh.R
import com.belvenor.ltjlh.base.BaseApplication
import com.belvenor.ltjlh.base.BaseFragment
import com.belvenor.ltjlh.bean.ChannelBean
import com.belvenor.ltjlh.bean.PublicBean
import com.belvenor.ltjlh.bean.UserDetailBean
import com.belvenor.ltjlh.bean.UserEdit
import com.belvenor.ltjlh.chat.MyChatActivity
import com.belvenor.ltjlh.constant.ApiConfig
import com.belvenor.ltjlh.ui.activity.FeedbackActivity
import com.belvenor.ltjlh.ui.activity.VipActivity
import com.belvenor.ltjlh.ui.activity.agreement.ClauseActivity
import com.belvenor.ltjlh.ui.activity.agreement.PrivateActivity
import com.belvenor.ltjlh.ui.activity.login.LoginActivity
import com.belvenor.ltjlh.ui.adapter.MineAdapter
import com.belvenor.ltjlh.utils.APKVersionCodeUtils
import com.belvenor.ltjlh.utils.DateUtil
import com.belvenor.ltjlh.utils.Logger
import com.belvenor.ltjlh.utils.OkHttpUtils
import com.belvenor.ltjlh.utils.SaveUtil
import com.belvenor.ltjlh.utils.click
import com.belvenor.ltjlh.utils.isNotNull
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.google.gson.Gson
import com.hyphenate.chat.ChatClient
import com.hyphenate.chat.Message
import com.hyphenate.helpdesk.easeui.UIProvider
import com.hyphenate.helpdesk.easeui.util.IntentBuilder
import com.hyphenate.helpdesk.model.MessageHelper
import com.mumu.dialog.MMAlertDialog
import org.json.JSONObject

/**
 * 描述：信息
 */
class Home4Fragment : BaseFragment() {
    /**
     * Server id taken from the last successful detail response; requestLogout sends it as "id", so
     * it is 0 until start() has filled it in.
     */
    private var userId: Int = 0
    /**
     * Rows shown by mAdapter; item clicks choose their action by each row's content text, so that
     * text must match one of the labels in the when block exactly.
     */
    private val mList: MutableList<PublicBean> = mutableListOf()
    private var mAdapter = MineAdapter()
    /**
     * Avatar URL from the last detail response; the chat profile provider loads it for messages
     * the user sent, and it stays empty until start() succeeds with the view present.
     */
    private var imgStr = ""
    override fun initData() {
        initList()
    }

    /**
     * Both requests run on every resume, so returning from InformationActivity or VipActivity
     * refreshes the labels and SaveUtil's membership fields.
     */
    override fun onResume() {
        super.onResume()
        start()
        getChannel()
    }

    /**
     * Posts the token, a fixed app id and the build flavor; only the first entry of the response's
     * data list is read.
     */
    private fun getChannel() {
        val json = JSONObject()
        json.put("token", SaveUtil.token)
        json.put("app_id", 184)
        json.put("code", APKVersionCodeUtils.getFlavor())
        Logger.d("test", "判断会员+++++ json:$json")
        OkHttpUtils.getInstance().postJson(
            ApiConfig.requestChannel,
            json.toString(),
            object : OkHttpUtils.HttpCallBack {
                override fun onSuccess(data: JSONObject) {
                    Logger.d("test", "判断会员+++++ data:$data")
                    val gson = Gson()
                    val bean = gson.fromJson(data.toString(), ChannelBean::class.java)
                    // A null or empty data list leaves SaveUtil.examine and the label untouched.
                    // For example, data [{isAudit: 1}] sets examine to 1 and shows "意见反馈", while
                    // any other value shows "申诉退款"; view?. skips the label if the view is gone.
                    if (!bean.data.isNullOrEmpty()) {
                        SaveUtil.examine = bean.data[0].isAudit
                        if (bean.data[0].isAudit == 1) {
                            view?.findViewById<TextView>(R.id.feedTV)?.text = "意见反馈"
                        } else {
                            view?.findViewById<TextView>(R.id.feedTV)?.text = "申诉退款"
                        }

                    }
                }

                // Failures are ignored, so the label keeps the text from the layout or from an
                // earlier response.
                override fun onError(meg: String?) {
                }
            })
    }

    @SuppressLint("SetTextI18n")
    override fun initView() {
        requireView().findViewById<ImageView>(R.id.go_vip).click { // 会员
            startActivity(Intent(activity, VipActivity::class.java))
        }
        requireView().findViewById<LinearLayout>(R.id.lvInformation).click { // 个人信息
            startActivity(Intent(activity, InformationActivity::class.java))
        }
        initClick()
        // The adapter gets mList itself, so the click handler below can index mList with the
        // adapter position.
        mAdapter.setList(mList)
        requireView().findViewById<RecyclerView>(R.id.rvMine).apply {
            adapter = mAdapter
        }
        // Both feedback labels open the same FeedbackActivity, and row text that matches no branch
        // does nothing.
        mAdapter.setOnItemClickListener { _, _, i ->
            when (mList[i].content) {
                "设置" -> {
                    startActivity(Intent(activity, InformationActivity::class.java))
                }

                "会员专属权益" -> {
                    startActivity(Intent(activity, VipActivity::class.java))
                }


                "意见反馈", "申诉退款" -> {
                    startActivity(Intent(activity, FeedbackActivity::class.java))
                }

                "注销账户" -> {
                    // The dialog is not cancelable; confirming calls requestLogout and closes the
                    // dialog straight away, and the server's answer is handled later in that
                    // request's callback.
                    MMAlertDialog.showDialog(activity, "提示", "是否要注销当前账号？",
                        "取消", "确定", false,
                        { di, _ ->
                            di.dismiss()
                        }, { di, _ ->
                            requestLogout()
                            di.dismiss()
                        })
                }

                "用户协议" -> {
                    startActivity(Intent(activity, ClauseActivity::class.java))
                }

                "联系客服" -> {
                    // The chat opens only if the chat client reports an earlier login; otherwise
                    // the tap has no effect.
                    if (ChatClient.getInstance().isLoggedInBefore) {
                        // 设置自定义信息，此处设置的为本工程中的用户信息
                        UIProvider.getInstance().setUserProfileProvider { context, message, avatarView, nicknameView ->
                            if (message.direct() == Message.Direct.RECEIVE) {
                                //接收的消息
                                val agentInfo = MessageHelper.getAgentInfo(message)
                                val officialAccount = message.officialAccount
                                if (nicknameView != null) {
                                    // The nickname starts as the sender id and is replaced by the
                                    // agent's nickname only when that nickname is non-empty.
                                    nicknameView.text = message.from()
                                    if (agentInfo != null && !TextUtils.isEmpty(agentInfo.nickname)) {
                                        nicknameView.text = agentInfo.nickname
                                    }
                                }
                                // Without an avatar view there is nothing more to fill, so the
                                // lambda returns after the nickname.
                                if (avatarView == null) {
                                    return@setUserProfileProvider
                                }
                                // Setting the default first means the view still shows it when
                                // neither the official-account image nor the agent avatar is
                                // present.
                                avatarView.setImageResource(R.drawable.hd_default_avatar)
                                //加载对应订阅号头像
                                if (officialAccount != null && !TextUtils.isEmpty(officialAccount.img)) {
                                    var imageUrl = officialAccount.img
                                    if (!TextUtils.isEmpty(imageUrl)) {
                                        if (!imageUrl.startsWith("http")) {
                                            imageUrl = "http:$imageUrl"
                                        }
                                        Glide.with(context).load(imageUrl).apply(
                                            RequestOptions.placeholderOf(R.drawable.hd_default_avatar)
                                                .diskCacheStrategy(
                                                    DiskCacheStrategy.ALL
                                                )
                                        ).into(avatarView)
                                    }
                                }
                                //加载对应客服头像
                                if (agentInfo != null && !TextUtils.isEmpty(agentInfo.avatar)) {
                                    var imageUrl = agentInfo.avatar
                                    if (!TextUtils.isEmpty(imageUrl)) {
                                        if (!imageUrl.startsWith("http")) {
                                            imageUrl = "http:$imageUrl"
                                        }
                                        Glide.with(context).load(imageUrl).apply(
                                            RequestOptions.placeholderOf(R.drawable.hd_default_avatar)
                                                .diskCacheStrategy(
                                                    DiskCacheStrategy.ALL
                                                ).circleCrop()
                                        ).into(avatarView)
                                    }
                                }
                            } else {
                                //发送的消息
                                Glide.with(context).load(imgStr).diskCacheStrategy(
                                    DiskCacheStrategy.ALL
                                ).placeholder(R.drawable.hd_default_avatar).into(
                                    avatarView
                                )
                            }
                        }
                        // Opens MyChatActivity for a fixed service IM number, titled "客服", with
                        // user nicknames shown.
                        startActivity(
                            IntentBuilder(activity)
                                .setTargetClass(MyChatActivity::class.java)
                                .setServiceIMNumber("kefuchannelimid_203156")
                                .setTitleName("客服").setShowUserNick(true).build()
                        )
                    }
                }

                "隐私协议" -> {
                    startActivity(Intent(activity, PrivateActivity::class.java))
                }

                "退出账户" -> {
                    // Performs the same steps as logoutAccount inline, ending with dismissal of
                    // the dialog.
                    MMAlertDialog.showDialog(activity, "提示", "是否要退出当前账号？",
                        "取消", "退出", false,
                        { di, _ ->
                            di.dismiss()
                        }, { di, _ ->
                            // 登出方法，参数  true 解绑推送token， false 不解绑推送token
                            val client: ChatClient = ChatClient.getInstance()
                            client.logout(false, null)
                            // Once cleared, the logout icon in initClick stops offering its
                            // dialog, and editName skips its label update.
                            SaveUtil.token = null
                            Glide.with(BaseApplication.mContext).load(R.drawable.img_headview_default)
                                .into(requireView().findViewById(R.id.head_view))
                            requireView().findViewById<TextView>(R.id.tvName)?.text = "昵称：暂未登录"
                            requireView().findViewById<TextView>(R.id.tvTime)?.text = "会员有效期：暂无开通会员"
                            // FLAG_ACTIVITY_CLEAR_TOP brings an existing LoginActivity in the task
                            // to the front and closes the activities above it.
                            startActivity(
                                Intent(
                                    activity,
                                    LoginActivity::class.java
                                ).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                            )
                            di.dismiss()
                        })
                }
            }
        }
    }

    /**
     * Links the fixed layout entries to the same destinations and dialogs as the adapter rows,
     * then writes the version label.
     */
    private fun initClick() {
        requireView().findViewById<LinearLayout>(R.id.img_mine_vip).click { // 会员
            startActivity(Intent(activity, VipActivity::class.java))
        }
        requireView().findViewById<LinearLayout>(R.id.img_mine_exit).click { // 个人信息
            startActivity(Intent(activity, InformationActivity::class.java))
        }
        requireView().findViewById<LinearLayout>(R.id.img_mine_private).click { // 隐私协议
            startActivity(Intent(activity, PrivateActivity::class.java))
        }
        requireView().findViewById<LinearLayout>(R.id.img_mine_register).click { // 用户协议
            startActivity(Intent(activity, ClauseActivity::class.java))
        }
        requireView().findViewById<LinearLayout>(R.id.img_mine_phone).click { // 客服
            // Same login check and same profile provider as the "联系客服" row, so changes to avatar
            // or nickname handling must be made in both places.
            if (ChatClient.getInstance().isLoggedInBefore) {
                // 设置自定义信息，此处设置的为本工程中的用户信息
                UIProvider.getInstance().setUserProfileProvider { context, message, avatarView, nicknameView ->
                    if (message.direct() == Message.Direct.RECEIVE) {
                        //接收的消息
                        val agentInfo = MessageHelper.getAgentInfo(message)
                        val officialAccount = message.officialAccount
                        if (nicknameView != null) {
                            nicknameView.text = message.from()
                            if (agentInfo != null && !TextUtils.isEmpty(agentInfo.nickname)) {
                                nicknameView.text = agentInfo.nickname
                            }
                        }
                        if (avatarView == null) {
                            return@setUserProfileProvider
                        }
                        avatarView.setImageResource(R.drawable.hd_default_avatar)
                        //加载对应订阅号头像
                        if (officialAccount != null && !TextUtils.isEmpty(officialAccount.img)) {
                            var imageUrl = officialAccount.img
                            if (!TextUtils.isEmpty(imageUrl)) {
                                if (!imageUrl.startsWith("http")) {
                                    imageUrl = "http:$imageUrl"
                                }
                                Glide.with(context).load(imageUrl).apply(
                                    RequestOptions.placeholderOf(R.drawable.hd_default_avatar)
                                        .diskCacheStrategy(
                                            DiskCacheStrategy.ALL
                                        )
                                ).into(avatarView)
                            }
                        }
                        //加载对应客服头像
                        if (agentInfo != null && !TextUtils.isEmpty(agentInfo.avatar)) {
                            var imageUrl = agentInfo.avatar
                            if (!TextUtils.isEmpty(imageUrl)) {
                                if (!imageUrl.startsWith("http")) {
                                    imageUrl = "http:$imageUrl"
                                }
                                Glide.with(context).load(imageUrl).apply(
                                    RequestOptions.placeholderOf(R.drawable.hd_default_avatar)
                                        .diskCacheStrategy(
                                            DiskCacheStrategy.ALL
                                        ).circleCrop()
                                ).into(avatarView)
                            }
                        }
                    } else {
                        //发送的消息
                        Glide.with(context).load(imgStr).diskCacheStrategy(
                            DiskCacheStrategy.ALL
                        ).placeholder(R.drawable.hd_default_avatar).into(
                            avatarView
                        )
                    }
                }
                val intent =
                    IntentBuilder(activity)
                        .setTargetClass(MyChatActivity::class.java)
                        .setServiceIMNumber("kefuchannelimid_203156")
                        .setTitleName("客服").setShowUserNick(true).build()
                startActivity(intent)

            }
        }
        // Same deletion flow as the "注销账户" row: confirming calls requestLogout and then closes the
        // dialog.
        requireView().findViewById<LinearLayout>(R.id.img_mine_selete).click { // 注销账户
            MMAlertDialog.showDialog(activity, "提示", "是否要注销当前账号？",
                "取消", "确定", false,
                { di, _ ->
                    di.dismiss()
                }, { di, _ ->
                    requestLogout()
                    di.dismiss()

                })
        }
        requireView().findViewById<LinearLayout>(R.id.img_mine_feed).click {// 意见反馈
            startActivity(Intent(activity, FeedbackActivity::class.java))
        }
        // This entry always asks for confirmation, while the logout icon below asks only when a
        // token is stored.
        requireView().findViewById<LinearLayout>(R.id.img_mine_login).click {// 退出登录
            MMAlertDialog.showDialog(activity, "提示", "是否要退出当前账号？",
                "取消", "退出", false,
                { di, _ ->
                    di.dismiss()
                }, { di, _ ->
                    logoutAccount(di)
                })
        }
        requireView().findViewById<ImageView>(R.id.logout).click {// 退出登录
            if (SaveUtil.token != null) {
                MMAlertDialog.showDialog(activity, "提示", "是否要退出当前账号？",
                    "取消", "退出", false,
                    { di, _ ->
                        di.dismiss()
                    }, { di, _ ->
                        logoutAccount(di)
                    })
            }
        }
        // The label is "版本号:V" plus the version name; for example, "1.2.0" gives "版本号:V1.2.0".
        requireView().findViewById<TextView>(R.id.edition).text = "版本号:V${APKVersionCodeUtils.getVerName(activity)}"
    }

    /**
     * Uses requireView, which throws IllegalStateException if the fragment has no view, so it must
     * only run while the view exists. Steps: chat logout, clear the token, reset the header, open
     * LoginActivity, close the dialog.
     */
    private fun logoutAccount(di: DialogInterface) {
        // 登出方法，参数  true 解绑推送token， false 不解绑推送token
        val client: ChatClient = ChatClient.getInstance()
        client.logout(false, null)
        SaveUtil.token = null
        Glide.with(BaseApplication.mContext).load(R.drawable.img_headview_default)
            .into(requireView().findViewById(R.id.head_view))
        requireView().findViewById<TextView>(R.id.tvName)?.text = "昵称：暂未登录"
        requireView().findViewById<TextView>(R.id.tvTime)?.text = "会员有效期：暂无开通会员"
        val intent =
            Intent(activity, LoginActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        startActivity(intent)
        di.dismiss()
    }

    /**
     * 功能：注销账号
     */
    private fun requestLogout() {
        // The server receives the current token plus userId, so the call depends on start() having
        // stored the id.
        val json = JSONObject()
        json.put("token", SaveUtil.token)
        json.put("id", userId)
        Logger.d("test", "注销账户 json:$json")
        OkHttpUtils.getInstance().postJson(
            ApiConfig.requestLogout,
            json.toString(),
            object : OkHttpUtils.HttpCallBack {
                override fun onSuccess(data: JSONObject) {
                    Logger.d("test", "注销账户 data:$data")
                    val gson = Gson()
                    val bean = gson.fromJson(data.toString(), UserEdit::class.java)
                    // Any status other than 1 leaves the token, the chat session and the header
                    // unchanged.
                    if (bean.status != 1) return
                    // LoginActivity starts before the local logout, and without the CLEAR_TOP flag
                    // used by the logout paths.
                    activity?.startActivity(Intent(activity, LoginActivity::class.java))
                    val client: ChatClient = ChatClient.getInstance()
                    client.logout(false, null)
                    SaveUtil.token = null
                    // SaveUtil and the chat client are cleared even after the view is gone; only
                    // the header reset needs the view, and requireView would throw without it.
                    if (view == null) return
                    Glide.with(BaseApplication.mContext).load(R.drawable.img_headview_default)
                        .into(requireView().findViewById(R.id.head_view))
                    requireView().findViewById<TextView>(R.id.tvName)?.text = "昵称：暂未登录"
                    requireView().findViewById<TextView>(R.id.tvTime)?.text = "升级VIP，享受更多专属特权"
                }

                // Errors are only logged, so the account stays logged in on this device.
                override fun onError(meg: String?) {
                    Logger.d("test", "注销账户 meg:$meg")
                }
            })
    }

    /**
     * 功能：更改昵称
     */
    private fun editName(content: String) {
        // Android's JSONObject.put with a null value removes the key, so the posted body carries
        // only "token" and "name", with no "avatar" field.
        val json = JSONObject()
        json.put("token", SaveUtil.token)
        json.put("name", content)
        json.put("avatar", null)
        Logger.d("test", "用户详情 json:$json")
        OkHttpUtils.getInstance().postJson(
            ApiConfig.requestUserEdit,
            json.toString(),
            object : OkHttpUtils.HttpCallBack {
                @SuppressLint("SetTextI18n")
                override fun onSuccess(data: JSONObject) {
                    Logger.d("test", "用户详情 data:$data")
                    val gson = Gson()
                    val bean = gson.fromJson(data.toString(), UserEdit::class.java)
                    // The nickname label changes only on status 1 and only while isNotNull accepts
                    // the stored token; view?. skips it if the view is gone.
                    if (bean.status != 1) return
                    if (isNotNull(SaveUtil.token)) {
                        view?.findViewById<TextView>(R.id.tvName)?.text = "昵称：$content"
                    }
                }

                override fun onError(meg: String?) {
                    Logger.d("test", "用户详情 meg:$meg")
                }
            })
    }

    /**
     * 功能：获取个人信息
     */
    override fun start() {
        // Posts only the token; the response drives both the SaveUtil membership fields and the
        // header labels.
        val json = JSONObject()
        json.put("token", SaveUtil.token)
        Logger.d("test", "用户详情 json:$json")
        OkHttpUtils.getInstance().postJson(
            ApiConfig.requestUserDetail,
            json.toString(),
            object : OkHttpUtils.HttpCallBack {
                @SuppressLint("SetTextI18n")
                override fun onSuccess(data: JSONObject) {
                    Logger.d("test", "用户详情 data:$data")
                    val gson = Gson()
                    val bean = gson.fromJson(data.toString(), UserDetailBean::class.java)
                    // Null data returns before anything is stored, so SaveUtil keeps its previous
                    // membership values.
                    if (bean.data == null) return
                    // Member means a membership time exists, or type 7 with uses left. For
                    // example, type 7 with remain_num 3 and no time is a member, while type 7 with
                    // 0 is not.
                    SaveUtil.member = bean.data.member_time != null || (bean.data.member_type == 7 && bean.data.remain_num > 0)
                    SaveUtil.memberNum = bean.data.member_type
                    SaveUtil.remainNum = bean.data.remain_num
                    // SaveUtil is updated even when the view is gone, but userId and imgStr are
                    // set after this check, so they only change while the view exists.
                    if (view == null) return
                    Glide.with(BaseApplication.mContext)
                        .load(bean.data.avatar)
                        .into(requireView().findViewById(R.id.head_view))
                    requireView().findViewById<TextView>(R.id.tvName)?.text =
                        "昵称：${bean.data.name}"
                    userId = bean.data.id
                    imgStr = bean.data.avatar
                    // Type 7 shows a use count, e.g. "还剩3次使用次数". Other types show the formatted
                    // membership time, or the upgrade prompt when there is none.
                    if (bean.data.member_type == 7) {
                        requireView().findViewById<TextView>(R.id.tvTime)?.text =
                            "还剩" + bean.data.remain_num + "次使用次数"
                    } else {
                        if (bean.data.member_time != null) {
                            bean.data.member_time.let {
                                requireView().findViewById<TextView>(R.id.tvTime)?.text =
                                    DateUtil.TimeYMDHM((it.toInt() * 1000L).toString())
                            }
                        } else {
                            requireView().findViewById<TextView>(R.id.tvTime)?.text =
                                "升级VIP，享受更多专属特权"
                        }
                    }
                }

                // On failure the labels, userId, imgStr and SaveUtil keep their earlier values;
                // the message is only logged.
                override fun onError(meg: String?) {
                    Logger.d("test", "用户详情 meg:$meg")
                }
            })
    }

    fun initList() {
    }

    override fun layoutId(): Int {
        return R.layout.layout_home_4
    }

    companion object {
        /**
         * Takes no arguments and returns a new fragment on each call.
         */
        fun newInstance(): Home4Fragment {
            return Home4Fragment()
        }
    }
}
