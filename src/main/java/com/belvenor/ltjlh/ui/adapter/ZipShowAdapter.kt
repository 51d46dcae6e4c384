/*
 * Lists exported files, showing each file's name, size formatted by FileUtil, time, and a type
 * icon chosen from its path. Taps on the row layout go to onLayoutListener, and long presses go to
 * the LongItemClickListener. Each gets the holder's layout position and the item.
 */
package com.belvenor.ltjlh.ui.adapter

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import com.belvenor.ltjlh.R
import com.belvenor.ltjlh.bean.FileInfo
import com.belvenor.ltjlh.utils.FileUtil
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

/**
 * The exported documents.
 */
class ZipShowAdapter : BaseQuickAdapter<FileInfo, BaseViewHolder>(R.layout.item_zip_show) {
    var onLayoutListener: OnLayoutListener? = null
    private var mLongItemClickListener: LongItemClickListener? = null

    override fun convert(holder: BaseViewHolder, item: FileInfo) {
        holder.setText(R.id.tv_content, item.fileName)
        holder.setText(R.id.tv_size, FileUtil.FormetFileSize(item.fileSize))
        holder.setText(R.id.tv_time, item.time)
        // The cover is the drawable FileUtil picks for the path's file type, not a preview of the
        // file's content.
        Glide.with(context).load(FileUtil.getFileTypeImageId(context, item.filePath))
            .into(holder.getView<ImageView>(R.id.iv_cover))
        val layout = holder.getView<LinearLayout>(R.id.rl_main)
        layout.setOnClickListener {
            // layoutPosition counts any header rows, so with headers the position is offset from
            // the data index.
            onLayoutListener?.onItemClick(holder.layoutPosition, it, item)
        }
        layout.setOnLongClickListener {
            mLongItemClickListener?.onItemLongClick(holder.layoutPosition, item)
            // Returning true consumes the long press so the click listener does not also fire.
            true
        }
    }

    interface OnLayoutListener {
        fun onItemClick(pos: Int, v: View, item: FileInfo)
    }

    interface LongItemClickListener {
        fun onItemLongClick(pos: Int, item: FileInfo)
    }

    fun setLongItemClickListener(mLongItemClickListener: LongItemClickListener) {
        this.mLongItemClickListener = mLongItemClickListener
    }
}
