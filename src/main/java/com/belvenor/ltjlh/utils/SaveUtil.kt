package com.belvenor.ltjlh.utils

import android.content.Context
import android.content.SharedPreferences
import com.belvenor.ltjlh.base.BaseApplication

/**
 * What the app keeps between starts (SharedPreferences). Both forms, `SaveUtil.token` and
 * `SaveUtil.getToken()`, reach the same value.
 */
object SaveUtil {
    private val sp: SharedPreferences
        get() = BaseApplication.mContext.getSharedPreferences("ltjlh", Context.MODE_PRIVATE)

    var token: String?
        @JvmName("token") get() = sp.getString("token", null)
        @JvmName("token") set(value) = sp.edit().putString("token", value).apply()

    fun getToken(): String? = token

    fun setToken(value: String?) {
        token = value
    }

    var member: Boolean
        @JvmName("member") get() = sp.getBoolean("member", false)
        @JvmName("member") set(value) = sp.edit().putBoolean("member", value).apply()

    fun getMember(): Boolean = member

    var memberNum: Int
        @JvmName("memberNum") get() = sp.getInt("memberNum", 0)
        @JvmName("memberNum") set(value) = sp.edit().putInt("memberNum", value).apply()

    fun getMemberNum(): Int = memberNum

    var remainNum: Int
        @JvmName("remainNum") get() = sp.getInt("remainNum", 0)
        @JvmName("remainNum") set(value) = sp.edit().putInt("remainNum", value).apply()

    fun getRemainNum(): Int = remainNum

    var examine: Int
        get() = sp.getInt("examine", 0)
        set(value) = sp.edit().putInt("examine", value).apply()

    /** true while the privacy consent is still to be asked */
    fun getPrivate(): Boolean = sp.getBoolean("private", true)

    fun setPrivate(value: Boolean) {
        sp.edit().putBoolean("private", value).apply()
    }
}
