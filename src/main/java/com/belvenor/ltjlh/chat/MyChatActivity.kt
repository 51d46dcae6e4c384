package com.belvenor.ltjlh.chat

import android.view.View
import android.widget.TextView
import com.belvenor.ltjlh.R
import com.belvenor.ltjlh.base.BaseActivity
import com.hyphenate.helpdesk.easeui.util.IntentBuilder

/**
 * The customer-service conversation, opened through IntentBuilder: its title extra is the screen's title,
 * its IM number is shown under it. No message list: an empty conversation area.
 */
class MyChatActivity : BaseActivity() {

    private var titleName: String? = null
    private var imNumber: String? = null

    override fun layoutId(): Int {
        return R.layout.activity_chat
    }

    override fun initData() {
        titleName = intent?.getStringExtra(IntentBuilder.EXTRA_TITLE_NAME)
        imNumber = intent?.getStringExtra(IntentBuilder.EXTRA_SERVICE_IM_NUMBER)
    }

    override fun initView() {
        val title = titleName
        setTop(if (title.isNullOrEmpty()) "客服" else title)
        val number = findViewById<TextView>(R.id.chat_im_number)!!
        val im = imNumber
        if (im.isNullOrEmpty()) {
            number.visibility = View.GONE
        } else {
            number.text = im
        }
    }

    override fun start() {
    }
}
