/*
 * A screen for changing the user's display name. At start it posts the saved token to the
 * user-detail endpoint and fills the text field with the name that comes back. The confirm button
 * posts the token and the edited name to the user-edit endpoint, then closes the screen once the
 * reply's status is 1. Both requests use SaveUtil.token and the evName field, and failures are
 * only logged.
 */
package com.belvenor.ltjlh.ui.activity.home

import android.annotation.SuppressLint
import com.belvenor.ltjlh.R
import com.belvenor.ltjlh.base.BaseActivity
import com.belvenor.ltjlh.bean.UserDetailBean
import com.belvenor.ltjlh.bean.UserEdit
import com.belvenor.ltjlh.constant.ApiConfig
import com.belvenor.ltjlh.utils.Logger
import com.belvenor.ltjlh.utils.OkHttpUtils
import com.belvenor.ltjlh.utils.SaveUtil
import com.belvenor.ltjlh.utils.click
import com.belvenor.ltjlh.utils.isNotNull
import com.google.gson.Gson
import kotlinx.android.synthetic.main.activity_edit_name.*
import org.json.JSONObject

class EditNameActivity : BaseActivity(){
    override fun layoutId(): Int {
        return R.layout.activity_edit_name
    }

    override fun initView() {
        tvConfirm.click{
            // If isNotNull rejects the input, no request is sent and the screen stays open.
            if (!isNotNull(evName.text.toString())){
                 return@click
            }else{
                editName(evName.text.toString())
            }

        }
        toolbar_back.click {
            finish()
        }

    }

    override fun initData() {
    }
    private fun editName(content:String) {
        val json = JSONObject()
        json.put("token",SaveUtil.token)
        json.put("name",content)
        // JSONObject.put with a null value removes the key, so the request body carries only token
        // and name.
        json.put("avatar",null)
        Logger.d("test", "用户详情 json:$json")
        OkHttpUtils.getInstance().postJson(ApiConfig.requestUserEdit, json.toString(), object : OkHttpUtils.HttpCallBack {
            override fun onSuccess(data: JSONObject) {
                Logger.d("test", "用户详情 data:$data")
                val gson = Gson()
                val userEdit: UserEdit = gson.fromJson(data.toString(), UserEdit::class.java)
                // Any status other than 1 returns quietly, with no toast, and the screen stays
                // open so the user can try again.
                if (userEdit.status != 1) return
                showToastSuccess("修改成功")
                finish()

            }
            // A failed request is only logged, so the user sees nothing and can press confirm
            // again.
            override fun onError(meg: String?) {
                Logger.d("test", "用户详情 meg:$meg")
            }
        })
    }

    override fun start() {
        val json = JSONObject()
        json.put("token",SaveUtil.token)
        Logger.d("test", "用户详情 json:$json")
        OkHttpUtils.getInstance().postJson(ApiConfig.requestUserDetail, json.toString(), object : OkHttpUtils.HttpCallBack {
            @SuppressLint("SetTextI18n")
            override fun onSuccess(data: JSONObject) {
                Logger.d("test", "用户详情 data:$data")
                val gson = Gson()
                val userDetail: UserDetailBean = gson.fromJson(data.toString(), UserDetailBean::class.java)
                // A reply without data leaves the field empty, or as the user has already typed
                // it.
                if (userDetail.data==null) return
                evName.setText(userDetail.data.name)
            }

            override fun onError(meg: String?) {
                Logger.d("test", "用户详情 meg:$meg")
            }
        })
    }


}
