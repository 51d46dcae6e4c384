/*
 * Shows the signed-in user's ID, name, phone and membership expiry, reloading them from the
 * user-detail endpoint on every resume, and links to name editing and feedback screens. start
 * performs the load and fills the labels, and initView wires the three click handlers. editName
 * posts a new name and writes it into the name label only when the response status is 1.
 */
package com.belvenor.ltjlh.ui.activity.home

import android.annotation.SuppressLint
import android.content.Intent
import android.widget.TextView
import com.belvenor.ltjlh.R
import com.belvenor.ltjlh.base.BaseActivity
import com.belvenor.ltjlh.bean.UserDetailBean
import com.belvenor.ltjlh.bean.UserEdit
import com.belvenor.ltjlh.constant.ApiConfig
import com.belvenor.ltjlh.ui.activity.FeedbackActivity
import com.belvenor.ltjlh.utils.DateUtil
import com.belvenor.ltjlh.utils.Logger
import com.belvenor.ltjlh.utils.OkHttpUtils
import com.belvenor.ltjlh.utils.SaveUtil
import com.belvenor.ltjlh.utils.click
import com.belvenor.ltjlh.utils.isNotNull
import com.google.gson.Gson
import kotlinx.android.synthetic.main.activity_information.*
import org.json.JSONObject

class InformationActivity : BaseActivity() {
    override fun layoutId(): Int = R.layout.activity_information
    override fun initData() {

    }

    /**
     * Refetching here means the labels show whatever the server returns after EditNameActivity or
     * FeedbackActivity closes.
     */
    override fun onResume() {
        super.onResume()
        start()
    }
    /**
     * org.json drops a key whose value is put as null, so avatar is left out of the request body.
     * The label changes only when status is 1 and a token is stored; failures are only logged.
     */
    private fun editName(content: String) {
        val json = JSONObject()
        json.put("token", SaveUtil.token)
        json.put("name", content)
        json.put("avatar", null)
        Logger.d("test", "用户详情 json:$json")
        OkHttpUtils.getInstance().postJson(ApiConfig.requestUserEdit, json.toString(), object : OkHttpUtils.HttpCallBack {
            override fun onSuccess(data: JSONObject) {
                Logger.d("test", "用户详情 data:$data")
                val bean: UserEdit = Gson().fromJson(data.toString(), UserEdit::class.java)
                if (bean.status != 1) return
                if (SaveUtil.token.isNotNull()) {
                    findViewById<TextView>(R.id.tvName)?.text = "用户名称：$content"
                }
            }
            override fun onError(meg: String?) {
                Logger.d("test", "用户详情 meg:$meg")
            }
        })
    }
    override fun start() {
        val json = JSONObject()
        json.put("token", SaveUtil.token)
        Logger.d("test", "用户详情 json:$json")
        OkHttpUtils.getInstance().postJson(ApiConfig.requestUserDetail, json.toString(), object : OkHttpUtils.HttpCallBack {
            @SuppressLint("SetTextI18n")
            override fun onSuccess(data: JSONObject) {
                Logger.d("test", "用户详情 data:$data")
                val bean: UserDetailBean = Gson().fromJson(data.toString(), UserDetailBean::class.java)
                // A response without a data object returns early and leaves the previous labels
                // unchanged.
                if (bean.data == null) {
                    return
                }
                findViewById<TextView>(R.id.tvID)?.text = "用户ID：${bean.data.id}"
                findViewById<TextView>(R.id.tvName)?.text = bean.data.name
                tvPhone.text = bean.data.mobile
                // member_time is treated as seconds and multiplied by 1000L into milliseconds
                // before formatting; for example, 90 becomes 90000. When it is null, the expiry
                // label keeps its existing text.
                if (bean.data.member_time != null)
                    findViewById<TextView>(R.id.tvTime)?.text = "会员有效期：${DateUtil.TimeYMDHM((bean.data.member_time.toInt() * 1000L).toString())}"
            }
            override fun onError(meg: String?) {
                Logger.d("test", "用户详情 meg:$meg")
            }
        })
    }

    /**
     * No extras are passed to EditNameActivity; the new name shows up through the reload in
     * onResume.
     */
    override fun initView() {
        // 编辑名称
        setName.click {
            val intent = Intent(this, EditNameActivity::class.java)
            startActivity(intent)
        }
        toolbar_back.click {
            finish()
        }
        feedBack.click {
            startActivity(Intent(this, FeedbackActivity::class.java))
        }
    }
}
