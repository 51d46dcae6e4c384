/*
 * Binds each PublicBean row of the list: its id is used as a drawable resource for the icon and
 * its content as the text.
 */
package com.belvenor.ltjlh.ui.adapter

import android.widget.ImageView
import com.belvenor.ltjlh.R
import com.belvenor.ltjlh.bean.PublicBean
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

/**
 * The rows of the "mine" page: an icon and its text.
 */
class MineAdapter : BaseQuickAdapter<PublicBean, BaseViewHolder>(R.layout.item_mine) {
    override fun convert(holder: BaseViewHolder, item: PublicBean) {
        holder.getView<ImageView>(R.id.imageView).setImageResource(item.id)
        holder.setText(R.id.tvContent, item.content)
    }
}
