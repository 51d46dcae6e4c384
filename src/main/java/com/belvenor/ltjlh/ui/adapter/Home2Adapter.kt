/*
 * Shows download records as rows with a file-type icon, a title, a formatted creation time and a
 * size. Each row offers three callbacks: delete, the more icon and the whole row layout. The
 * delete button reads its position from a view tag when tapped. The other two capture the holder
 * at bind time, and their listeners must be set before rows are bound to take effect.
 */
package com.belvenor.ltjlh.ui.adapter

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import com.belvenor.ltjlh.R
import com.belvenor.ltjlh.bean.DownloadListBean
import com.belvenor.ltjlh.utils.DateUtil
import com.belvenor.ltjlh.utils.FileUtil
import com.belvenor.ltjlh.utils.isNotNull
import com.belvenor.ltjlh.utils.click
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class Home2Adapter : BaseQuickAdapter<DownloadListBean.DataBean, BaseViewHolder>(R.layout.item_rv_recoder),
    LoadMoreModule {

    private var mDeleteClickListener: OnDeleteClickLister? = null

    private var mOnItemClickListener: OnItemClickListener? = null
    private var mOnLayoutListener: OnLayoutListener? = null
    override fun convert(holder: BaseViewHolder, item: DownloadListBean.DataBean) {
        // FileUtil maps the file type of item.url to an image resource id, which Glide then loads
        // into the icon.
        Glide.with(context)
            .load(FileUtil.getFileTypeImageId(context, item.url))
            .fitCenter()
            .into(holder.getView<ImageView>(R.id.imageView))

        if (isNotNull(item.title)) {
            holder.setText(R.id.tvTitle, item.title)
        }else holder.setText(R.id.tvTitle, "标题")
        if (isNotNull(item.create_time)) {
            // create_time is treated as seconds and multiplied by 1000 to get milliseconds before
            // formatting. For example, "60" becomes "60000".
            holder.setText(R.id.tvTime, DateUtil.TimeYMDHM((item.create_time.toLong() * 1000).toString()))
        } else holder.setText(R.id.tvTime, "")
        val view = holder.getView<View>(R.id.tv_delete)
        // The tag is refreshed on every bind, so a recycled view reports the row it currently
        // shows.
        view.tag = holder.layoutPosition
        // The click listener is installed only once per view. It reads v.tag instead of capturing
        // holder or item, so the single closure stays correct as the view is reused.
        if (!view.hasOnClickListeners()) {
            view.setOnClickListener { v ->
                if (mDeleteClickListener != null) {
                    mDeleteClickListener!!.onDeleteClick(v, v.tag as Int, getItem(v.tag as Int))
                }
            }
        }

        if (isNotNull(item.size)) {
            // The size string is shown as stored with "M" appended and is not converted. For
            // example, "12" becomes "12M".
            holder.setText(R.id.tvSize, item.size + "M")
        }else  holder.setText(R.id.tvSize,  "0M")

        // As with the layout listener below, a listener set after this row was bound has no effect
        // on it until it is bound again.
        if (mOnItemClickListener != null) {
            holder.getView<ImageView>(R.id.ivMore).click {
                mOnItemClickListener?.onItemClick(
                    holder.layoutPosition,
                    holder.getView(R.id.ivMore),
                    item
                )
            }
        }
        if (mOnLayoutListener != null) {
            holder.getView<LinearLayout>(R.id.layoutView).click {
                mOnLayoutListener?.onItemClick(
                    holder.layoutPosition,
                    holder.getView(R.id.layoutView),
                    item
                )
            }
        }
    }

    /**
     * 删除点击的回调接口
     */
    interface OnDeleteClickLister {
        /**
         * position is the tag value set at bind time, and item is fetched with getItem at that
         * position.
         */
        fun onDeleteClick(view: View?, position: Int, item: DownloadListBean.DataBean)
    }

    fun setOnDeleteClickListener(listener: OnDeleteClickLister) {
        mDeleteClickListener = listener
    }

    interface OnItemClickListener {
        fun onItemClick(pos: Int, view: View, item: DownloadListBean.DataBean)
    }

    fun setOnItemClickListener(mOnItemClickListener: OnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener
    }

    interface OnLayoutListener {
        fun onItemClick(pos: Int, view: View, item: DownloadListBean.DataBean)
    }

    fun setOnLayoutListener(mOnLayoutListener: OnLayoutListener) {
        this.mOnLayoutListener = mOnLayoutListener
    }

}
