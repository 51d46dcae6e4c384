/*
 * Shows a toolbar title and a string resource's text, both given through the constructor; the
 * activity reads no intent extras, so each page is a subclass fixing the two.
 */
package com.belvenor.ltjlh.ui.activity.agreement

import android.widget.TextView
import com.belvenor.ltjlh.R
import com.belvenor.ltjlh.base.BaseActivity

/**
 * A titled page of text from a string resource.
 */
open class AgreementActivity(private val title: String, private val textId: Int) : BaseActivity() {

    override fun layoutId(): Int {
        return R.layout.activity_agreement
    }

    override fun initData() {
    }

    override fun initView() {
        setTop(title)
        findViewById<TextView>(R.id.agreement_text).setText(textId)
    }
}
