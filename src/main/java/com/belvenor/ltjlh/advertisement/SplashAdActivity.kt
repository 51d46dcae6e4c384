/*
 * Runs the launch screen: it first asks the server for a splash-ad timeout, then loads a splash ad
 * through TTAdNative and shows it in the splash container, and finally sends the user to the
 * privacy dialog, the login screen or the home screen. mTTAdNative is created in initView and
 * dereferenced with !! in getAdSlot, so it must exist before the timeout request succeeds. The
 * ad's error, timeout, skip and time-over callbacks and a missing ad view all lead to
 * checkServicePrivate, which picks the next screen from SaveUtil's privacy flag and token.
 * requestChannel and requestUserDetail form a separate chain that routes by channel status and
 * membership to VipActivity or HomeActivity.
 */
package com.belvenor.ltjlh.advertisement

import android.content.Intent
import android.os.Handler
import android.util.DisplayMetrics
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout

import androidx.annotation.MainThread

import com.belvenor.ltjlh.R
import com.belvenor.ltjlh.base.BaseActivity
import com.belvenor.ltjlh.bean.ChannelBean
import com.belvenor.ltjlh.bean.UserDetailBean
import com.belvenor.ltjlh.bean.VipSetBean
import com.belvenor.ltjlh.constant.ApiConfig
import com.belvenor.ltjlh.ui.activity.VipActivity
import com.belvenor.ltjlh.ui.activity.home.HomeActivity
import com.belvenor.ltjlh.ui.activity.login.LoginActivity
import com.belvenor.ltjlh.ui.view.ServiceDialog
import com.belvenor.ltjlh.utils.APKVersionCodeUtils
import com.belvenor.ltjlh.utils.OkHttpUtils
import com.belvenor.ltjlh.utils.SaveUtil
import com.belvenor.ltjlh.utils.isNotNull
import com.bytedance.sdk.openadsdk.AdSlot
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTAppDownloadListener
import com.bytedance.sdk.openadsdk.TTSplashAd
import com.google.gson.Gson

import org.json.JSONObject

class SplashAdActivity: BaseActivity() {
    //开屏广告加载超时时间(ms)
    private var AD_TIME_OUT = 3000
    private val mCodeId = "YOUR_SPLASH_CODE_ID"
    private var mIsExpress = false //是否请求模板广告
    private var mIsSplashClickEye = false
    /**
     * When true, getAdSlot shrinks the requested height to four-fifths of the screen.
     */
    private var mIsHalfSize = false
    /**
     * Created in initView; getAdSlot asserts it is non-null with !!, so it must be set before
     * getAdSlot runs.
     */
    private var mTTAdNative: TTAdNative? = null

    override fun layoutId(): Int {
        return R.layout.activity_splashad
    }

    override fun initView() {

        mTTAdNative = TTAdManagerHolder.get().createAdNative(this)

    }

    override fun initData() {
        // The ad is only requested after the server call in getTime answers, so a server-supplied
        // timeout can be applied first.
        getTime()

    }

    private fun getAdSlot() {
        val metrics = DisplayMetrics()
        windowManager.defaultDisplay.getRealMetrics(metrics)
        // The template (express) size is given in dp, while the image size below is given in px,
        // so both units are computed from the same screen.
        val width = UIUtils.getScreenWidthDp(this) //单位为dp
        var widthPX = UIUtils.getScreenWidthInPx(this) //单位为px
        var height = UIUtils.getScreenHeight(this)
        var heightDP = UIUtils.px2dip(this,height.toFloat())
        if (mIsHalfSize) {
            // Both units are scaled so they stay consistent, for example a 2000 px height becomes
            // 1600 px.
            heightDP = heightDP * 4 / 5f
            height = (height * 4 / 5f).toInt()
        }

        //设置广告请求参数
        val adSlot = AdSlot.Builder()
            .setCodeId(mCodeId)
            .setExpressViewAcceptedSize(width, heightDP)
            .setImageAcceptedSize(widthPX, height) //符合广告场景的广告尺寸
            .build()

        //加载开屏广告
        mTTAdNative!!.loadSplashAd(adSlot, object : TTAdNative.SplashAdListener {
            @MainThread
            override fun onError(code: Int, message: String) {
                showToast(message)
                checkServicePrivate()
            }

            @MainThread
            override fun onTimeout() {

                showToast("开屏广告加载超时")
                checkServicePrivate()
            }

            // A null ad ends the callback with no navigation and no change to the container.
            override fun onSplashAdLoad(ad: TTSplashAd?) {
                if (ad == null){
                    return
                }
                val view = ad.splashView
                if (view != null) {
                    // The container is cleared before adding so that only the newly loaded splash
                    // view is shown; if the container is missing or the activity is finishing, the
                    // flow moves straight on to the next screen.
                    if (findViewById<FrameLayout>(R.id.mSplashContainer)!=null && !isFinishing
                    ) {
                        findViewById<FrameLayout>(R.id.mSplashContainer).removeAllViews()
                        //把SplashView 添加到ViewGroup中
                        findViewById<FrameLayout>(R.id.mSplashContainer).addView(view)
                    } else {
                        checkServicePrivate()
                    }
                } else {
                    checkServicePrivate()
                }
                //设置开屏广告交互
                ad.setSplashInteractionListener(object : TTSplashAd.AdInteractionListener {
                    override fun onAdClicked(view: View, type: Int) {
                        showToast("开屏广告点击")
                    }

                    override fun onAdShow(view: View, type: Int) {}

                    // Skipping and the ad's own countdown ending both continue to the privacy
                    // check and the next screen.
                    override fun onAdSkip() {
                        showToast("开屏广告跳过")
                        checkServicePrivate()
                    }

                    override fun onAdTimeOver() {
                        checkServicePrivate()
                    }
                })
                // 4: 下载类广告
                if (ad.interactionType == 4) {
                    ad.setDownloadListener(object : TTAppDownloadListener {
                        // Download progress arrives repeatedly, so this flag limits the progress
                        // toast to the first active callback.
                        var hasShow = false
                        override fun onIdle() {}
                        override fun onDownloadActive(
                            totalBytes: Long,
                            currBytes: Long,
                            fileName: String,
                            appName: String
                        ) {
                            if (!hasShow) {
                                showToast("下载中...")
                                hasShow = true
                            }
                        }

                        override fun onDownloadPaused(
                            totalBytes: Long,
                            currBytes: Long,
                            fileName: String,
                            appName: String
                        ) {
                            showToast("下载暂停...")
                        }

                        override fun onDownloadFailed(
                            totalBytes: Long,
                            currBytes: Long,
                            fileName: String,
                            appName: String
                        ) {
                            showToast("下载失败...")
                        }

                        override fun onDownloadFinished(
                            totalBytes: Long,
                            fileName: String,
                            appName: String
                        ) {
                            showToast("下载完成...")
                        }

                        override fun onInstalled(fileName: String, appName: String) {
                            showToast("安装完成...")
                        }
                    })
                }
                // These run after the listeners are set, whether or not the splash view was added
                // above.
                findViewById<FrameLayout>(R.id.mSplashContainer).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.splashLin).visibility = View.GONE
            }
        }, AD_TIME_OUT)
    }

    fun showToast(msg: String?) {}
    private fun getTime() {
        var json = JSONObject().also {
            // The body carries only the app id; the response is parsed as VipSetBean.DataBeanX.
            it.put("app_id", 184)
        }
        OkHttpUtils.getInstance().postJson(ApiConfig.requestOpenTime,json.toString(), object : OkHttpUtils.HttpCallBack {
            override fun onSuccess(data: JSONObject) {
                var channel =
                    Gson().fromJson(data.toString(), VipSetBean.DataBeanX::class.java)
                if (channel.data != null) {
                    // The server's open_time is in seconds and the ad timeout is in milliseconds,
                    // so open_time 5 gives 5000 ms; this must happen before getAdSlot, which reads
                    // AD_TIME_OUT when it calls loadSplashAd.
                    AD_TIME_OUT = channel.data.open_time * 1000
                }
                getAdSlot()
            }

            override fun onError(meg: String?) {
                // If the timeout cannot be fetched, no ad is loaded; the user waits a fixed delay
                // and then goes on.
                intentTime()
            }

        })
    }

    /**
     * 延时后检查用户隐私协议
     */
    private fun intentTime() {
        // Handler() with no arguments uses the Looper of the thread that calls intentTime.
        Handler().postDelayed(
            {
                checkServicePrivate()
            }, 3000)

    }

    /**
     * 检查用户隐私协议
     */
    fun checkServicePrivate() {
        // A true privacy flag means the agreement dialog is shown, and the stored token is not
        // checked on this path.
        if (SaveUtil.getPrivate()) {
            ServiceDialog(this).builder()
                .setOnClickItemListener(object : ServiceDialog.OnClickItemListener {
                    override fun onItemClick() {
                        // Agreeing clears the flag so later launches skip the dialog; cancelling
                        // just closes the activity.
                        SaveUtil.setPrivate(false)
                        startActivity(Intent(this@SplashAdActivity,LoginActivity::class.java))
                        finish()
                    }
                }).setOnCancelListener(object : ServiceDialog.OnCancelClickListener {
                    override fun onCancelClick() {
                        finish()
                    }

                }).show()
        } else {
            // Without a stored token the user goes to login; otherwise to home.
            if (!SaveUtil.token.isNotNull()){
                startActivity(Intent(this,LoginActivity::class.java))
                finish()
            }else{
                startActivity(Intent(this,HomeActivity::class.java))
                finish()
            }
        }
    }

    /**
     * 跳转到主页面
     */
    private fun gotoHome() {
        startActivity(Intent(this,HomeActivity::class.java))
        finish()
    }

    /**
     * 请求详情
     */
    private fun requestUserDetail(vipTime: Int) {
        val json = JSONObject().also {
            it.put("token", SaveUtil.token)
        }
        OkHttpUtils.getInstance().postJson(ApiConfig.requestUserDetail,json.toString(), object : OkHttpUtils.HttpCallBack {
            override fun onSuccess(data: JSONObject) {
                var user = Gson().fromJson(data.toString(), UserDetailBean::class.java)
                if (user.data != null) {
                    // The VIP screen opens only when all three hold: no member_time, login_num at
                    // most vipTime, and not a tourist; for example vipTime 3 with login_num 2
                    // opens VipActivity, while login_num 4 goes home.
                    if (user.data.member_time==null && user.data.login_num <= vipTime && user.data.is_tourist != 1) {
                        val intent = Intent(
                            this@SplashAdActivity,
                            VipActivity::class.java
                        )
                        // Passes a "login" marker to VipActivity.
                        intent.putExtra("login", "login")
                        startActivity(intent)
                        finish()
                    } else {
                        startActivity(Intent(this@SplashAdActivity, HomeActivity::class.java))
                        finish()
                    }
                } else {
                    // A response without user data, like a failed request below, falls back to
                    // home.
                    val intent = Intent(
                        this@SplashAdActivity,
                        HomeActivity::class.java
                    )
                    startActivity(intent)
                    finish()
                }
            }

            override fun onError(meg: String?) {
                startActivity(Intent(this@SplashAdActivity, HomeActivity::class.java))
                finish()
            }
        })
    }

    /**
     * 获取支付信息
     */
    private fun requestChannel() {
        val json = JSONObject().also {
            it.put("token", SaveUtil.token)
            it.put("app_id", 184)
            // The request names the app, the user token and the build flavor.
            it.put("code", APKVersionCodeUtils.getFlavor())
        }
        OkHttpUtils.getInstance().postJson(ApiConfig.requestChannel,json.toString(), object : OkHttpUtils.HttpCallBack {
            override fun onSuccess(data: JSONObject) {
                var channel =
                    Gson().fromJson(data.toString(), ChannelBean::class.java)
                // Only the first channel entry is used to decide the route.
                if (!channel.data.isNullOrEmpty()) {
                    val status: Int = channel.data.get(0).status
                    // Status -1 goes straight home, 1 checks the user's details with statusNum as
                    // the login-count limit, and 0 or any other status leaves the screen where it
                    // is with no navigation.
                    when (status) {
                        -1 -> {
                            val intent = Intent(
                                this@SplashAdActivity,
                                HomeActivity::class.java
                            )
                            startActivity(intent)
                            finish()
                        }
                        0 -> {
                        }
                        1 -> {
                            requestUserDetail(channel.data.get(0).statusNum)
                        }
                    }
                } else {
                    // An empty or missing channel list, like a request error, goes home.
                    val intent =
                        Intent(this@SplashAdActivity, HomeActivity::class.java)
                    startActivity(intent)
                    finish()
                }
            }

            override fun onError(meg: String?) {
                val intent = Intent(
                    this@SplashAdActivity,
                    HomeActivity::class.java
                )
                startActivity(intent)
                finish()
            }

        })
    }
}
