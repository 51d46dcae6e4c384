/*
 * Displays one picture passed in as JSON, loading it with Glide and falling back to a placeholder
 * drawable on error, and can overlay an app-name watermark. Its export action wraps the picture in
 * a list and hands it to PhotoCopyActivity, which copies it into the export folder.
 */
package com.belvenor.ltjlh.ui.activity.file

import android.content.Intent
import android.graphics.Bitmap
import android.view.View
import android.widget.ImageView
import androidx.core.content.ContextCompat
import com.belvenor.ltjlh.R
import com.belvenor.ltjlh.base.BaseActivity
import com.belvenor.ltjlh.bean.FileInfo
import com.belvenor.ltjlh.ui.view.WaterMarkUtil
import com.belvenor.ltjlh.utils.APKVersionCodeUtils
import com.belvenor.ltjlh.utils.Logger
import com.belvenor.ltjlh.utils.click
import com.bumptech.glide.Glide
import com.google.gson.Gson
import kotlinx.android.synthetic.main.activity_photo_show.*

class PhotoShowActivity : BaseActivity() {
    override fun layoutId(): Int = R.layout.activity_photo_show

    private var fileString: String? = null
    private lateinit var fileInfo: FileInfo
    private var isPhoto = true
    private var isFile = true
    private var imageTypeData = arrayListOf<FileInfo>()
    private lateinit var backgroundBitmap: Bitmap//背景图
    override fun initData() {
    }

    override fun initView() {
        setTop("图片预览")
        toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.toolbar_color))
        allTV.visibility = View.VISIBLE
        allTV.text = "导出"
        // Each tap appends fileInfo again, so repeated taps send duplicate entries;
        // PhotoCopyActivity skips targets that already exist.
        allTV.click {
            imageTypeData.add(fileInfo)
            val intent = Intent(this, PhotoCopyActivity::class.java)
            intent.putExtra("file", Gson().toJson(imageTypeData))
            startActivity(intent)

        }
        if (intent != null) {
            fileString = intent.getStringExtra("file")
            isPhoto = intent.getBooleanExtra("isPhoto", false)
            // A missing "type" extra counts as true, so the watermark shows unless the caller
            // passes false; PhotoCopyActivity passes no such extra.
            isFile = intent.getBooleanExtra("type", true)
            // fileInfo is set only here, and the export click reads it, so the screen depends on a
            // "file" extra being present.
            fileInfo = Gson().fromJson(fileString, FileInfo::class.java)

            Glide.with(this).load(fileInfo.filePath).error(R.drawable.image).into(findViewById<ImageView>(R.id.img))
            if (isFile) {
                val appName = APKVersionCodeUtils.getAppName(this)
                WaterMarkUtil.showWatermarkView(this, appName)
            }
            Logger.d(TAG, "initView: +++++++++++++++++++" + fileInfo.fileName)
            Logger.d(TAG, "initView: +++++++++++++++++++" + fileInfo.filePath)
            Logger.d(TAG, "initView: +++++++++++++++++++" + fileInfo.time)
        }
    }

    override fun start() {
    }

}
