/*
 * Binds each PublicBean into the layout_function row, showing an image loaded from the item's id
 * and its content text. A tap on the row's item layout is passed to the registered
 * OnItemClickListener. LoadMoreModule adds the base adapter's load-more support.
 */
package com.belvenor.ltjlh.ui.adapter

import android.app.Activity
import android.content.Intent
import android.widget.ImageView
import android.widget.LinearLayout
import com.belvenor.ltjlh.R
import com.belvenor.ltjlh.bean.PublicBean
import com.belvenor.ltjlh.utils.click
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class FunctionAdapter : BaseQuickAdapter<PublicBean, BaseViewHolder>(R.layout.layout_function),
    LoadMoreModule {
    /**
     * Reading this before setActivity has run throws, because the property is lateinit.
     */
    lateinit var mActivity: Activity
    var path = ""
    private var mOnItemClickListener: OnItemClickListener? = null
    lateinit var intent: Intent

    override fun convert(holder: BaseViewHolder, item: PublicBean) {
        // Glide uses item.id as the image source.
        Glide.with(context).load(item.id).into(holder.getView<ImageView>(R.id.imageView))
        holder.setText(R.id.tvContent, item.content)
        holder.getView<LinearLayout>(R.id.item).click {
            // If no listener is set, the safe call skips the tap. layoutPosition gives the row's
            // position when it is tapped, not when it was bound.
            mOnItemClickListener?.onItemClick(
                holder.layoutPosition,
                item,
                item.content
            )
        }
    }

    interface OnItemClickListener {
        fun onItemClick(pos: Int, item: PublicBean, data: String)
    }

    fun setActivity(activity: Activity) {
        mActivity = activity
    }

    /**
     * Only one listener is kept, and a later call replaces it.
     */
    fun setOnItemClickListener(mOnItemClickListener: OnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener
    }

}
