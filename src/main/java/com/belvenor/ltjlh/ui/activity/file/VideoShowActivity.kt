/*
 * Previews a single file as an image. initView parses the "file" extra into one FileInfo, and
 * Glide loads its filePath into img, falling back to R.drawable.image if loading fails. A
 * watermark showing the app name is then overlaid on the screen.
 */
package com.belvenor.ltjlh.ui.activity.file

import android.graphics.Bitmap
import com.belvenor.ltjlh.R
import com.belvenor.ltjlh.base.BaseActivity
import com.belvenor.ltjlh.bean.FileInfo
import com.belvenor.ltjlh.ui.view.WaterMarkUtil
import com.belvenor.ltjlh.utils.APKVersionCodeUtils
import com.bumptech.glide.Glide
import com.google.gson.Gson
import kotlinx.android.synthetic.main.activity_photo_show.*

class VideoShowActivity : BaseActivity() {
    private lateinit var backgroundBitmap: Bitmap
    private var fileString: String? = null
    private lateinit var fileInfo: FileInfo
    private var isPhoto: Boolean = true
    private var isFile: Boolean = true
    override fun initData() {

    }

    override fun start() {

    }

    override fun initView() {
        setTop("图片预览")
        intent?.apply {
            fileString = getStringExtra("file")
            // Defaults to false when the extra is absent.
            isPhoto = getBooleanExtra("isPhoto", false)
            val gson = Gson()
            // Parses a single object rather than a list, unlike the copy screen's extra.
            fileInfo = gson.fromJson(fileString, FileInfo::class.java)

            Glide.with(this@VideoShowActivity).load(fileInfo.filePath).error(R.drawable.image).into(img)
            WaterMarkUtil.showWatermarkView(this@VideoShowActivity,APKVersionCodeUtils.getAppName(this@VideoShowActivity));
        }
    }

    override fun layoutId(): Int = R.layout.activity_photo_show
}
