/*
 * Lists member plans, showing the day count, the price with trailing zeros stripped and a price
 * note. Exactly one plan is highlighted, the one whose index equals selected. A tap moves the
 * highlight, redraws every row and passes the position and the tapped view to the listener.
 */
package com.belvenor.ltjlh.ui.adapter

import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.belvenor.ltjlh.R
import com.belvenor.ltjlh.bean.VipListResponse
import com.belvenor.ltjlh.utils.StringUtil
import com.belvenor.ltjlh.utils.click
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

/**
 * The member plans: days, price and price note. A tap selects the plan and hands its position and view
 * to the [OnItemClickListener].
 */
class VipPriceAdapter : BaseQuickAdapter<VipListResponse.DataBean, BaseViewHolder>(R.layout.item_vip_price) {
    /**
     * Index of the highlighted plan; it starts at 0, so the first plan is highlighted before any
     * tap.
     */
    private var selected = 0
    private var mOnItemClickListener: OnItemClickListener? = null

    override fun convert(holder: BaseViewHolder, item: VipListResponse.DataBean) {
        val isSelected = getItemPosition(item) == selected
        holder.setText(R.id.price_day, "${item.day_time}天")
        // A null money shows "￥" alone; "29.90" shows as "￥29.9".
        holder.setText(R.id.price_money, "￥" + (item.money?.let { StringUtil.ifMoney(it) } ?: ""))
        holder.setText(R.id.price_note, item.price)
        holder.getView<TextView>(R.id.price_money).setTextColor(
            ContextCompat.getColor(context, if (isSelected) R.color.new_price_no else R.color.new_price_bottom)
        )
        holder.getView<View>(R.id.price_item).isSelected = isSelected
        holder.getView<View>(R.id.price_item).click {
            // Subtracts header rows to get the data index; with one header, layoutPosition 3 gives
            // 2.
            val pos = holder.layoutPosition - headerLayoutCount
            selected = pos
            // Redraws all rows so the previous plan loses its highlight and colour.
            notifyDataSetChanged()
            mOnItemClickListener?.onItemClick(pos, it)
        }
    }

    interface OnItemClickListener {
        fun onItemClick(pos: Int, view: View)
    }

    fun setOnItemClickListener(mOnItemClickListener: OnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener
    }
}
