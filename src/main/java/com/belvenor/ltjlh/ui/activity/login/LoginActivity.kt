/*
 * Drives phone-number and SMS-code login: requesting a code stores the returned msg_id and starts
 * a 60-second countdown on the resend button, then the user submits phone, code and msg_id once
 * the agreement check is visible. The login reply's status either shows a toast or, on success,
 * stores the token and routes by the first channel entry to HomeActivity, VipActivity, or a
 * ChatClient login that ends at HomeActivity. requestChannel, requestUserDetail and requestFast
 * form a token-based path that applies the same VIP-or-home rule. Each navigation is followed by
 * finish(), so this screen leaves the back stack.
 */
package com.belvenor.ltjlh.ui.activity.login

import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.CountDownTimer
import android.view.KeyEvent
import android.view.View
import com.belvenor.ltjlh.R
import com.belvenor.ltjlh.base.BaseActivity
import com.belvenor.ltjlh.bean.ChannelBean
import com.belvenor.ltjlh.bean.LoginResponse
import com.belvenor.ltjlh.bean.UserDetailBean
import com.belvenor.ltjlh.bean.ValidationResponse
import com.belvenor.ltjlh.constant.ApiConfig
import com.belvenor.ltjlh.ui.activity.VipActivity
import com.belvenor.ltjlh.ui.activity.agreement.ClauseActivity
import com.belvenor.ltjlh.ui.activity.agreement.PrivateActivity
import com.belvenor.ltjlh.ui.activity.home.HomeActivity
import com.belvenor.ltjlh.utils.APKVersionCodeUtils
import com.belvenor.ltjlh.utils.Logger
import com.belvenor.ltjlh.utils.OkHttpUtils
import com.belvenor.ltjlh.utils.SaveUtil
import com.belvenor.ltjlh.utils.StatusBarUtil2
import com.belvenor.ltjlh.utils.click
import com.belvenor.ltjlh.utils.isNotNull
import com.belvenor.ltjlh.utils.toast
import com.google.gson.Gson
import com.hyphenate.chat.ChatClient
import com.hyphenate.helpdesk.callback.Callback
import kotlinx.android.synthetic.main.activity_login.*
import org.json.JSONObject

class LoginActivity : BaseActivity() {

    /**
     * Resend countdown; it is created in initData and started only after a code request returns a
     * msg_id.
     */
    private var time: TimeCount? = null

    /**
     * Id returned by the SMS code request and sent back with the code at login; it is replaced on
     * each successful code request.
     */
    private var msg_id = ""

    /**
     * Token posted by requestFast; this class never assigns it after initialization.
     */
    private var token = ""

    override fun onResume() {
        super.onResume()
        // Calls onFinish directly rather than cancel, which restores the button label and enables
        // it while any running timer keeps ticking.
        time?.onFinish()
    }

    override fun onPause() {
        super.onPause()
        time?.onFinish()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancel stops further onTick and onFinish callbacks, which would otherwise update
        // tvValidation after the activity is destroyed.
        time?.cancel()
    }

    override fun initData() {
        // 60000 ms in total with 1000 ms ticks gives the countdown from 60 seconds on the resend
        // button.
        time = TimeCount(60000, 1000)
    }


    override fun initView() {
        StatusBarUtil2.with(this).init()

        // The checkmark's visibility is the only agreement state; checkSelect reads the same
        // visibility.
        selectLayout.click {
            if (ivSelect.visibility == View.VISIBLE) {
                ivSelect.visibility = View.GONE
            } else {
                ivSelect.visibility = View.VISIBLE
            }
        }
        tvUserRegister.click {
            startActivity(Intent(this@LoginActivity, ClauseActivity::class.java))
        }
        tvPrivate.click {
            startActivity(Intent(this@LoginActivity, PrivateActivity::class.java))
        }
        tvValidation.click {
            // Only the trimmed length is checked, so any 11 characters pass; other lengths show a
            // toast and send no request.
            if (etPhone.text.toString().trim().length == 11) {
                requestValidation()
            } else {
                toast(this@LoginActivity, "请输入正确的手机号")
            }
        }
        tvValidationLogin.click {
            if (checkSelect()) {
                // The loading indicator shown here is hidden in both callbacks of
                // requestValidationLogin.
                showLoading()
                requestValidationLogin()
            } else {
                toast(this@LoginActivity, "请勾选协议")
            }
        }
    }

    private fun requestValidationLogin() {
        val obj = JSONObject()
        // App id 184 is hard-coded here as in requestChannel, requestFast and requestValidation.
        obj.put("app_id", 184)
        obj.put("mobile", etPhone.text.toString().trim())
        obj.put("code", etValidation.text.toString().trim())
        obj.put("msg_id", msg_id)
        // Sends the build flavor as the channel, while requestChannel and requestFast send the
        // manifest meta-data channel from getChannelName.
        obj.put("channel", APKVersionCodeUtils.getFlavor())
        Logger.d("test", "请求验证码登录 json:$obj")
        OkHttpUtils.getInstance().postJson(ApiConfig.requestLoginValidation, obj.toString(), object : OkHttpUtils.HttpCallBack {
            override fun onSuccess(data: JSONObject) {
                Logger.d("test", "请求验证码登录++++++++++++++++")
                val res = Gson().fromJson(data.toString(), LoginResponse::class.java)
                // Statuses not listed here fall through with no message; only the loading
                // indicator is hidden afterwards.
                when (res.status) {
                    -1 -> {
                        showToastFailure("请重新获取验证码")
                    }
                    -6 -> {//登陆失败
                        showToastFailure("登录失败")
                    }
                    -2 -> {//验证码输入错误
                        showToastFailure("验证码输入错误")
                    }
                    -4 -> {//验证失败
                        showToastFailure("验证失败")
                    }
                    1 -> {//登陆成功
                        // Stored before navigating so requestChannel, requestUserDetail and later
                        // screens can send it.
                        SaveUtil.token = res.token
                        //-1没有开通服务，1开通了服务
                        if (!res.channel.isNullOrEmpty()) {
                            // Only the first channel entry counts; status 1 means the service is
                            // open and -1 that it is not, per the inline note, and any other value
                            // leaves the user on this screen.
                            when (res.channel[0].status) {
                                1 -> {
                                    // No user goes home; a user with null member_time whose
                                    // login_num is at most status_num and whose is_tourist is not
                                    // 1 goes to VipActivity; everyone else goes home. E.g.
                                    // login_num 3 with status_num 3 goes to VIP, while 4 goes
                                    // home.
                                    if (res.user == null) {
                                        startActivity(Intent(this@LoginActivity, HomeActivity::class.java))
                                        finish()
                                    } else if (res.user.member_time == null&&res.user.login_num<=res.channel[0].status_num&&
                                            res.user.is_tourist != 1){
                                        //体验结束跳VIP页面
                                        startActivity(Intent(this@LoginActivity, VipActivity::class.java).apply {
                                            // The extra tells VipActivity it was opened from
                                            // login.
                                            putExtra("login", "login")
                                        })
                                        finish()
                                    }else{
                                        startActivity(Intent(this@LoginActivity, HomeActivity::class.java))
                                        finish()
                                    }

                                }
                                -1 -> {//需要聊天账号登录
                                    // Without a user or a chat username nothing happens beyond
                                    // hiding the loading indicator, so the user stays on this
                                    // screen.
                                    if (res.user != null && isNotNull(res.user.hx_username)) {
                                        // The chat login and its navigation are started on the UI
                                        // thread.
                                        runOnUiThread {
                                            login(res.user.hx_username, res.user.hx_password)
                                        }
                                    }

                                }
                            }
                        } else {
                            startActivity(Intent(this@LoginActivity, HomeActivity::class.java))
                            finish()

                        }
                    }
                }
                hideLoading()
            }

            override fun onError(meg: String?) {
                hideLoading()
                Logger.d("test", "请求验证码登录 meg:$meg")
            }
        })
    }

    /**
     * When the chat client reports an earlier login, the given username and password are not used
     * and the user goes straight home.
     */
    private fun login(uname: String, upwd: String) {
        //登录之前判断是否已经登录过
        if (ChatClient.getInstance().isLoggedInBefore) {
            //如果登录成功过，直接进入主页面
            toChatActivity()
        } else {
            ChatClient.getInstance().login(uname, upwd, object : Callback {
                override fun onSuccess() {
                    // Both the earlier-login branch and a fresh successful login end at
                    // HomeActivity through toChatActivity.
                    toChatActivity()
                }

                override fun onError(code: Int, error: String) {
                    // The chat SDK error callback is wrapped in runOnUiThread before showing the
                    // toast.
                    runOnUiThread { showToastFailure("登录失败") }
                }

                override fun onProgress(progress: Int, status: String) {}
            })
        }
    }

    private fun toChatActivity() {
        startActivity(Intent(this@LoginActivity, HomeActivity::class.java))
        finish()
    }

    override fun start() {

    }

    //用户信息
    private fun requestUserDetail(loginNum: Int) {
        // Fetches the user with the stored token and applies the same VIP-or-home rule as the
        // login reply, comparing login_num against loginNum from requestChannel; a missing user or
        // a network error both go home.
        val obj = JSONObject()
        obj.put("token", SaveUtil.token)
        Logger.d("test", "用户详情 json")
        OkHttpUtils.getInstance().postJson(ApiConfig.requestUserDetail, obj.toString(), object : OkHttpUtils.HttpCallBack {
            override fun onSuccess(data: JSONObject) {
                Logger.d("test", "用户详情 data:$data")
                val res = Gson().fromJson(data.toString(), UserDetailBean::class.java)
                if (res.data==null){
                    startActivity(Intent(this@LoginActivity, HomeActivity::class.java))
                    finish()
                } else if (res.data.member_time == null&&res.data.login_num<=loginNum&&
                        res.data.is_tourist != 1){
                    //体验结束跳VIP页面
                    startActivity(Intent(this@LoginActivity, VipActivity::class.java).apply {
                        putExtra("login", "login")
                    })
                    finish()
                }else{
                    startActivity(Intent(this@LoginActivity, HomeActivity::class.java))
                    finish()
                }
            }

            override fun onError(meg: String?) {
                startActivity(Intent(this@LoginActivity, HomeActivity::class.java))
                finish()
            }
        })
    }

    /**
     * 获取支付消息判断开启支付
     */
    private fun requestChannel() {
        // Asks for the channel state by app id and manifest channel; status 1 goes on to
        // requestUserDetail with statusNum, -1 or empty data goes home, and any other status stays
        // here.
        val obj = JSONObject()
        obj.put("token", SaveUtil.token)
        obj.put("app_id", 184)
        obj.put("code", getChannelName())
        Logger.d("test", "获取支付信息+++++ json")
        OkHttpUtils.getInstance().postJson(ApiConfig.requestChannel, obj.toString(), object : OkHttpUtils.HttpCallBack {
            override fun onSuccess(data: JSONObject) {
                Logger.d("test", "获取支付信息+++++ data:$data")
                val response = Gson().fromJson(data.toString(), ChannelBean::class.java)
                if (!response.data.isNullOrEmpty()){
                    when (response.data[0].status) {
                        1 -> {
                            requestUserDetail(response.data[0].statusNum)
                        }
                        -1 -> {
                            startActivity(Intent(this@LoginActivity, HomeActivity::class.java))
                            finish()
                        }
                    }
                }else{
                    startActivity(Intent(this@LoginActivity, HomeActivity::class.java))
                    finish()
                }
            }

            override fun onError(meg: String?) {
                startActivity(Intent(this@LoginActivity, HomeActivity::class.java))
                finish()
            }

        });
    }

    /**
     * Posts the stored token to the same endpoint as code login; only status 1 saves the new token
     * and goes home, while other replies do nothing and errors are only logged.
     */
    private fun requestFast() {
        val obj = JSONObject()
        obj.put("app_id", 184)
        obj.put("token", token)
        obj.put("channel", getChannelName())
        Logger.d("test", "一键登录 json")
        OkHttpUtils.getInstance().postJson(ApiConfig.requestLoginValidation, obj.toString(), object : OkHttpUtils.HttpCallBack {
            override fun onSuccess(data: JSONObject) {
                Logger.d("test", "一键登录 data")
                val res = Gson().fromJson(data.toString(), LoginResponse::class.java)
                if (res.status == 1) {
                    SaveUtil.token = res.token
                    startActivity(Intent(this@LoginActivity, HomeActivity::class.java))
                    finish()
                }
            }

            override fun onError(meg: String?) {
                Logger.d("test", "请求验证码登录 meg:$meg")
            }
        })
    }


    private fun requestValidation() {
        // The code request is a GET with mobile and app_id as parameters.
        val map = HashMap<String, String>()
        map["mobile"] = etPhone.text.toString().trim()
        map["app_id"] = "184".trim()
        OkHttpUtils.getInstance().getJson(ApiConfig.requestValidation, map, object : OkHttpUtils.HttpCallBack {
            override fun onSuccess(data: JSONObject) {
                Logger.d("test", "请求获取验证码 data:$data")
                val response = Gson().fromJson(data.toString(), ValidationResponse::class.java)
                // Both checks run independently, so a reply with status -1 that still carries a
                // msg_id shows the toast and also starts the countdown.
                if (response != null && response.status == -1) {
                    toast(this@LoginActivity, "请输入正确的手机号")
                }
                if (response != null && isNotNull(response.msg_id)) {
                    // The countdown starts only once a msg_id comes back, so a failed request
                    // leaves the button usable.
                    msg_id = response.msg_id
                    time?.start()
                    toast(this@LoginActivity, "获取验证码")
                }
            }

            override fun onError(meg: String?) {
                Logger.d("test", "请求获取验证码meg:$meg")
            }
        })
    }

    /**
     * Inner so its callbacks can reach tvValidation; they update only that button.
     */
    inner class TimeCount(millisInFuture: Long, countDownInterval: Long) : CountDownTimer(millisInFuture, countDownInterval) {

        override fun onFinish() {
            // Restores the label and both click flags, while onTick clears only isClickable.
            tvValidation.text = "获取验证码"
            tvValidation.isClickable = true
            tvValidation.isEnabled = true
        }

        override fun onTick(millisUntilFinished: Long) {
            tvValidation.isClickable = false
            // Integer division shows whole seconds, e.g. 59400 ms left shows 59.
            tvValidation.text = "重发(${millisUntilFinished / 1000})"

        }
    }

    /**
     * Returns true exactly when the checkmark toggled by selectLayout is visible.
     */
    private fun checkSelect(): Boolean {
        if (ivSelect.visibility == View.VISIBLE
        ) {
            return true
        }
        return false
    }

    fun getChannelName(): String {
        // Starts empty and is returned unchanged if the package manager, the meta-data bundle or
        // the channel entry is missing.
        var channelName = ""
        try {
            val pm: PackageManager? = packageManager
            if (pm != null) {
                val applicationInfo: ApplicationInfo = pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA)
                val metaData: Bundle? = applicationInfo.metaData
                if (metaData != null) {
                    // Reads the channel string declared as application meta-data in the manifest.
                    val channel = metaData.getString("UMENG_CHANNEL")
                    if (channel != null) {
                        channelName = channel
                    }
                }
            }
        } catch (e: ExceptionInInitializerError) {
            e.printStackTrace()
        }
        return channelName
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // For the back key this returns false without calling the superclass, so the press never
        // reaches super.onKeyDown.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return false
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun layoutId(): Int = R.layout.activity_login
}
