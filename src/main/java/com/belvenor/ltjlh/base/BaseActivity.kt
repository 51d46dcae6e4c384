/*
 * Subclasses get initData before initView, so intent extras are read before views are built.
 * Around that lifecycle it offers a reused loading dialog, toasts, toolbar setup, window dimming,
 * a server-confirmed decrement of the stored remaining count and a per-view lock against repeated
 * taps.
 */
package com.belvenor.ltjlh.base

import android.app.ProgressDialog
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.belvenor.ltjlh.R
import com.belvenor.ltjlh.constant.ApiConfig
import com.belvenor.ltjlh.bean.UserEdit
import com.belvenor.ltjlh.utils.OkHttpUtils
import com.belvenor.ltjlh.utils.SaveUtil
import com.belvenor.ltjlh.utils.click
import com.belvenor.ltjlh.utils.toast
import com.google.gson.Gson
import org.json.JSONObject

/**
 * Every screen: sets the layout, then initData(), initView() and start().
 */
abstract class BaseActivity : AppCompatActivity() {

    @JvmField
    val TAG: String = javaClass.simpleName

    /** refuses a repeated tap on the same view within a second */
    val operateLock = OperateLock()

    private var loadingDialog: ProgressDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(layoutId())
        initData()
        initView()
        start()
    }

    abstract fun layoutId(): Int

    abstract fun initView()

    abstract fun initData()

    open fun start() {
    }

    @Suppress("DEPRECATION")
    fun showLoading(msg: String = "加载中...") {
        // Skipped while the activity is finishing, when a new dialog could no longer be shown.
        if (isFinishing) return
        // Created on first use and reused, so a second call only changes the message.
        val dialog = loadingDialog ?: ProgressDialog(this).also { loadingDialog = it }
        dialog.setMessage(msg)
        dialog.show()
    }

    fun hideLoading() {
        loadingDialog?.dismiss()
    }

    fun showToastSuccess(msg: String) = toast(msg)

    fun showToastFailure(msg: String?) = toast(msg ?: "")

    /** the toolbar's title; its back button closes the screen */
    fun setTop(title: String) {
        findViewById<TextView>(R.id.toolbar_title)?.text = title
        findViewById<View>(R.id.toolbar_back)?.click { finish() }
    }

    /** dims the window behind a popup */
    fun bgAlpha(alpha: Float) {
        window.attributes = window.attributes.apply { this.alpha = alpha }
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
    }

    /** a count member (member_type 7) spends one use of an export */
    fun upRemainNum() {
        val json = JSONObject()
        json.put("token", SaveUtil.token)
        OkHttpUtils.getInstance().postJson(ApiConfig.requestRemainNum, json.toString(), object : OkHttpUtils.HttpCallBack {
            override fun onSuccess(data: JSONObject) {
                // Decrements only on status 1; for memberNum 7 membership follows the count, e.g.
                // 1 left becomes 0 and member turns false. Errors are ignored and leave the count
                // unchanged.
                if (Gson().fromJson(data.toString(), UserEdit::class.java).status == 1) {
                    SaveUtil.remainNum = SaveUtil.remainNum - 1
                    if (SaveUtil.memberNum == 7) SaveUtil.member = SaveUtil.remainNum > 0
                }
            }

            override fun onError(meg: String?) {
            }
        })
    }

    override fun onDestroy() {
        // Dismissed here so the dialog does not outlive its activity.
        loadingDialog?.dismiss()
        super.onDestroy()
    }

    class OperateLock {
        private var lastView: View? = null
        private var lastTime = 0L

        /**
         * A second tap on the same view within 1000 ms returns false without resetting the time,
         * e.g. taps at 0, 600 and 1100 ms on one button pass, fail, pass; a tap on another view
         * always passes.
         */
        fun doing(view: View): Boolean {
            val now = System.currentTimeMillis()
            if (view === lastView && now - lastTime < 1000) return false
            lastView = view
            lastTime = now
            return true
        }
    }
}
