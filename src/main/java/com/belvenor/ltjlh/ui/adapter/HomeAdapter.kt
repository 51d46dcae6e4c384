/*
 * Lists FileInfo files, each with its name, formatted size and time. The cover is the image itself
 * when isPhoto is true, otherwise a file-type icon. Tapping a row toggles its selection, and
 * selected items are collected in the list returned by getList. When SaveUtil.member is false,
 * rows at position 3 and beyond are locked: the checkbox is hidden, a VIP badge is shown, and a
 * tap goes to OnItemClickListener instead. A long press goes to LongItemClickListener, which must
 * be set before any long press happens.
 */
package com.belvenor.ltjlh.ui.adapter

import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import com.belvenor.ltjlh.R
import com.belvenor.ltjlh.bean.FileInfo
import com.belvenor.ltjlh.utils.FileUtil
import com.belvenor.ltjlh.utils.SaveUtil
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class HomeAdapter : BaseQuickAdapter<FileInfo, BaseViewHolder>(R.layout.adapter_folder_data_rv_item), LoadMoreModule {
    /**
     * Chooses the cover mode. It changes only rows bound after the change.
     */
    var isPhoto=false
    private var mOnItemClickListener: OnItemClickListener? = null
    private var mLongItemClickListener: LongItemClickListener? = null
    lateinit var intent: Intent
    /**
     * Selected items in the order they were tapped. getList returns this same list object.
     */
    private val imageTypeData= ArrayList<FileInfo>()
    override fun convert(holder: BaseViewHolder, item: FileInfo) {
        holder.setText(R.id.tv_content, item.fileName)
        holder.setText(R.id.tv_size, FileUtil.FormetFileSize(item.fileSize))
        holder.setText(R.id.tv_time, item.time)
        if (isPhoto) {
            Glide.with(context).load(item.filePath).into(holder.getView<ImageView>(R.id.iv_cover))
        }else Glide.with(context)
            .load(FileUtil.getFileTypeImageId(context, item.filePath))
            .fitCenter()
            .into(holder.getView<ImageView>(R.id.iv_cover))

        // The position is captured at bind time and used by both handlers.
        val position = holder.layoutPosition
        holder.getView<LinearLayout>(R.id.rl_main).setOnClickListener {
            // SaveUtil.member is read at tap time. For a non-member, a tap on position 2 toggles
            // selection, while a tap on position 3 calls the listener.
            if (position>=3&&!SaveUtil.member){
            mOnItemClickListener?.onItemClick(position, item,isPhoto)
            }else{
                // The item is added only when unselected and removed when selected, which keeps
                // the list and item.isSelected in step without duplicates.
                if (item.isSelected) {
                    imageTypeData.remove(item)
                    item.isSelected = false
                } else {
                    imageTypeData.add(item)
                    item.isSelected =true
                }
                holder.getView<ImageView>(R.id.checkbox).isSelected = item.isSelected
            }
        }

        holder.getView<LinearLayout>(R.id.rl_main).setOnLongClickListener {
            mLongItemClickListener!!.onItemLongClick(position,item)
            return@setOnLongClickListener true

        }

        // Restores the checkbox from the item's own flag, because recycled views keep the state of
        // the previous row.
        holder.getView<ImageView>(R.id.checkbox).setSelected(item.isSelected)
        if (position>=3&&!SaveUtil.member){
            holder.getView<ImageView>(R.id.checkbox).visibility= View.GONE
            holder.getView<ImageView>(R.id.vip_img2).visibility= View.VISIBLE
        }else{
            holder.getView<ImageView>(R.id.checkbox).visibility= View.VISIBLE
            holder.getView<ImageView>(R.id.vip_img2).visibility= View.GONE
        }
    }

    fun getList():ArrayList<FileInfo>{
        return imageTypeData
    }

    fun setBoolean(data:Boolean){
        isPhoto=data
    }

    interface OnItemClickListener {
        fun onItemClick(pos: Int, item: FileInfo, data: Boolean)
    }

    fun setOnItemClickListener(mOnItemClickListener: OnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener
    }

    interface LongItemClickListener {
        fun onItemLongClick(pos: Int, item: FileInfo)
    }

    fun setLongItemClickListener(mLongItemClickListener: LongItemClickListener) {
        this.mLongItemClickListener = mLongItemClickListener
    }

}
