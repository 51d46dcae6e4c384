/*
 * Binds each PublicBean to one remark line of the VIP page, showing only its content text and
 * ignoring its id.
 */
package com.belvenor.ltjlh.ui.adapter

import com.belvenor.ltjlh.R
import com.belvenor.ltjlh.bean.PublicBean
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

/**
 * The VIP page's remark lines (text in [PublicBean.content]).
 */
class VipRemarkAdapter : BaseQuickAdapter<PublicBean, BaseViewHolder>(R.layout.item_vip_remark) {
    override fun convert(holder: BaseViewHolder, item: PublicBean) {
        holder.setText(R.id.remark_text, item.content)
    }
}
