package com.belvenor.ltjlh.ui.adapter

import android.widget.ImageView
import com.belvenor.ltjlh.R
import com.belvenor.ltjlh.bean.PublicBean
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

/**
 * The VIP page's member rights ("new" variant): an icon (drawable id in [PublicBean.id]) and its text.
 */
class VipRightsNewAdapter : BaseQuickAdapter<PublicBean, BaseViewHolder>(R.layout.item_vip_rights_new) {
    override fun convert(holder: BaseViewHolder, item: PublicBean) {
        holder.getView<ImageView>(R.id.rights_new_icon).setImageResource(item.id)
        holder.setText(R.id.rights_new_text, item.content)
    }
}
