/*
 * Binds a list of FormatBean entries into item_format rows, showing each entry's name and marking
 * the row selected from its isCheck flag. A row whose name equals the value given to setName is
 * hidden. Row taps go to the listener from setBtnClickListener. Both setters should be called
 * before rows are bound, because neither one refreshes rows already shown.
 */
package com.belvenor.ltjlh.ui.adapter

import android.view.View
import android.widget.LinearLayout
import com.belvenor.ltjlh.R
import com.belvenor.ltjlh.bean.FormatBean
import com.belvenor.ltjlh.utils.click
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class FormatAdapter : BaseQuickAdapter<FormatBean, BaseViewHolder>(R.layout.item_format),
    LoadMoreModule {
    /**
     * Rows whose item name equals this value are set to GONE when they are bound.
     */
    private var name = ""
    private var mOnItemClickListener: OnItemClickListener? = null

    override fun convert(holder: BaseViewHolder, item: FormatBean) {
        holder.setText(R.id.text, item.name)
        if (item.name == name) {
            holder.getView<LinearLayout>(R.id.item).visibility = View.GONE
        } else holder.getView<LinearLayout>(R.id.item).visibility = View.VISIBLE
        // The listener is checked when a row is bound, so a row bound before setBtnClickListener
        // gets no tap handler until it is bound again.
        if (mOnItemClickListener != null) {
            holder.getView<LinearLayout>(R.id.item).click {
                // layoutPosition is read when the tap happens, so it gives the row's current
                // position rather than the one at bind time.
                mOnItemClickListener?.onItemClick(holder.layoutPosition, holder.getView(R.id.item))
            }
        }
        // Mirrors item.isCheck onto the view's selected state, so a state-based background can
        // show which entry is chosen.
        holder.getView<LinearLayout>(R.id.item).isSelected = item.isCheck
    }

    fun setName(name: String) {
        this.name = name
    }

    interface OnItemClickListener {
        fun onItemClick(pos: Int, view: View)
    }

    fun setBtnClickListener(mOnItemClickListener: OnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener
    }

}
