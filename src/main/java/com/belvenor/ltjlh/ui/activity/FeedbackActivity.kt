/*
 * Posts the typed text, each picked picture read fully and Base64-encoded, and the stored token to
 * requestFeedback. The adapter holds the picked picture addresses and grows by one per accepted
 * pick; the submitting flag and loading dialog cover the wait, and both callbacks clear them.
 */
package com.belvenor.ltjlh.ui.activity

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.util.Base64
import android.view.View
import android.widget.Button
import android.widget.EditText
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.belvenor.ltjlh.R
import com.belvenor.ltjlh.base.BaseActivity
import com.belvenor.ltjlh.constant.ApiConfig
import com.belvenor.ltjlh.ui.adapter.FeedbackAdapter
import com.belvenor.ltjlh.utils.OkHttpUtils
import com.belvenor.ltjlh.utils.SaveUtil
import com.belvenor.ltjlh.utils.click
import com.belvenor.ltjlh.utils.toast
import org.json.JSONArray
import org.json.JSONObject

/**
 * Feedback: a text, up to MAX_PICTURES pictures (FeedbackAdapter, its last tile adds one), submit.
 */
class FeedbackActivity : BaseActivity() {

    private val pictures = ArrayList<String>()
    private lateinit var adapter: FeedbackAdapter
    /** true while a submission waits for the server's answer */
    private var submitting = false

    override fun layoutId(): Int {
        return R.layout.activity_feedback
    }

    override fun initData() {
    }

    override fun initView() {
        // The stored examine flag picks the title: 1 shows the feedback title, any other value the
        // refund-appeal title.
        setTop(if (SaveUtil.examine == 1) "意见反馈" else "申诉退款")

        adapter = FeedbackAdapter(this, pictures, MAX_PICTURES)
        val recycler = findViewById<RecyclerView>(R.id.feedback_pictures)!!
        // Four tiles per row, so six pictures plus the add tile fill two rows.
        recycler.layoutManager = GridLayoutManager(this, 4)
        recycler.adapter = adapter
        // only the add tile answers a tap
        adapter.setOnItemClickListener(object : FeedbackAdapter.OnItemClickListener {
            override fun onItemClick(view: View, pos: Int) {
                pickImage()
            }
        })

        findViewById<Button>(R.id.feedback_submit)!!.click {
            submit()
        }
    }

    override fun start() {
    }

    private fun pickImage() {
        val intent = Intent(Intent.ACTION_GET_CONTENT)
        intent.type = "image/*"
        intent.addCategory(Intent.CATEGORY_OPENABLE)
        try {
            // No app may handle the picker intent; the user then gets a toast instead of a crash.
            startActivityForResult(intent, REQUEST_IMAGE)
        } catch (e: Exception) {
            toast(this, "无法打开相册")
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_IMAGE && resultCode == Activity.RESULT_OK) {
            val uri = data?.data ?: return
            // The limit is enforced here too: with MAX_PICTURES (6) pictures already present, a
            // further pick is dropped.
            if (adapter.getmPicture().size < MAX_PICTURES) {
                adapter.addData(uri.toString())
            }
        }
    }

    private fun submit() {
        // Ignores taps while a submission waits, so one text is not posted twice.
        if (submitting) return
        val content = findViewById<EditText>(R.id.feedback_content)!!.text.toString().trim()
        if (content.isEmpty()) {
            toast(this, "请输入反馈内容")
            return
        }
        val images = JSONArray()
        // the pictures themselves, Base64: the server can't read this phone's content:// addresses
        for (picture in adapter.getmPicture()) {
            try {
                // One unreadable picture aborts the whole submission with a toast, before any
                // request is made.
                images.put(Base64.encodeToString(contentResolver.openInputStream(Uri.parse(picture))!!.use { it.readBytes() }, Base64.NO_WRAP))
            } catch (e: Exception) {
                toast(this, "图片读取失败")
                return
            }
        }
        val json = JSONObject()
        // A missing token is sent as an empty string rather than JSON null.
        json.put("token", SaveUtil.token ?: "")
        json.put("content", content)
        json.put("images", images)
        // Set only after every check passed, so the early returns above never leave the flag
        // stuck.
        submitting = true
        showLoading("正在提交")
        OkHttpUtils.getInstance().postJson(ApiConfig.requestFeedback, json.toString(), object : OkHttpUtils.HttpCallBack {
            override fun onSuccess(data: JSONObject) {
                submitting = false
                hideLoading()
                // status 1 closes the screen; otherwise the message comes from msg, then result,
                // then a default text.
                if (data.optInt("status") == 1) {
                    toast(this@FeedbackActivity, "提交成功")
                    finish()
                } else {
                    val msg = data.optString("msg").ifEmpty { data.optString("result") }
                    toast(this@FeedbackActivity, msg.ifEmpty { "提交失败" })
                }
            }

            override fun onError(meg: String?) {
                submitting = false
                hideLoading()
                toast(this@FeedbackActivity, "提交失败，请检查网络")
            }
        })
    }

    companion object {
        private const val MAX_PICTURES = 6
        private const val REQUEST_IMAGE = 1001
    }
}
