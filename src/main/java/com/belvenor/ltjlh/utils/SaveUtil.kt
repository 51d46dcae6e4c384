/*
 * Stores the app's token, membership, counters, examine flag and privacy-consent flag in the
 * private "ltjlh" SharedPreferences file. Each property reads its key on get and writes it with
 * apply on set. Readers get a default (null, false, 0, or true for the consent flag) until a value
 * is saved.
 */
package com.belvenor.ltjlh.utils

import android.content.Context
import android.content.SharedPreferences
import com.belvenor.ltjlh.base.BaseApplication

/**
 * What the app keeps between starts (SharedPreferences).
 */
object SaveUtil {
    /**
     * Looked up on every access from BaseApplication.mContext, so that context must be set before
     * any property is used.
     */
    private val sp: SharedPreferences
        get() = BaseApplication.mContext.getSharedPreferences("ltjlh", Context.MODE_PRIVATE)

    /**
     * Null until saved; putting null removes the key, so the getter returns null again.
     */
    var token: String?
        get() = sp.getString("token", null)
        set(value) = sp.edit().putString("token", value).apply()

    /**
     * Defaults to false, so a fresh install reads as not a member.
     */
    var member: Boolean
        get() = sp.getBoolean("member", false)
        set(value) = sp.edit().putBoolean("member", value).apply()

    var memberNum: Int
        get() = sp.getInt("memberNum", 0)
        set(value) = sp.edit().putInt("memberNum", value).apply()

    var remainNum: Int
        get() = sp.getInt("remainNum", 0)
        set(value) = sp.edit().putInt("remainNum", value).apply()

    /**
     * An integer flag that reads 0 until the app stores another value.
     */
    var examine: Int
        get() = sp.getInt("examine", 0)
        set(value) = sp.edit().putInt("examine", value).apply()

    /** true while the privacy consent is still to be asked */
    fun getPrivate(): Boolean = sp.getBoolean("private", true)

    /**
     * apply writes asynchronously, but later reads in this process already see the new value.
     */
    fun setPrivate(value: Boolean) {
        sp.edit().putBoolean("private", value).apply()
    }
}
