/*
 * Shows the pictures in the app's export folder and lets the user push them into the system
 * gallery. initData copies the files passed in as a JSON list into that folder, then walks the
 * folder recursively to fill the list the grid adapter shows, so earlier exports appear next to
 * the new ones. Taps from the seventh tile onward send non-members to the VIP screen, and allowed
 * long presses open a single-picture preview.
 */
package com.belvenor.ltjlh.ui.activity.file

import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import android.view.View
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import com.belvenor.ltjlh.R
import com.belvenor.ltjlh.base.BaseActivity
import com.belvenor.ltjlh.bean.FileInfo
import com.belvenor.ltjlh.ui.activity.VipActivity
import com.belvenor.ltjlh.ui.adapter.ImgAdapter
import com.belvenor.ltjlh.utils.BooleanUtil
import com.belvenor.ltjlh.utils.FileUtil
import com.belvenor.ltjlh.utils.SaveUtil
import com.belvenor.ltjlh.utils.click
import com.belvenor.ltjlh.utils.toast
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import kotlinx.android.synthetic.main.activity_photo.*
import java.io.File

class PhotoCopyActivity : BaseActivity() {
    override fun layoutId(): Int = R.layout.activity_photo
    override fun start() {
    }

    private var fileString: String? = null
    private lateinit var imageTypeData: ArrayList<FileInfo>
    private val imageData = ArrayList<FileInfo>()
    private var imgAdapter = ImgAdapter()
    private var permissionFlag = true
    private var PERMISSION_STATUS: Int = 0
    /**
     * Both the copy target in setCopy and the root that DirAndroid scans, so copied files end up
     * in the displayed list.
     */
    private var path = Environment.getExternalStorageDirectory().path + "/Belvenor/Photo"
    override fun initData() {
        if (intent != null) {
            fileString = intent.getStringExtra("file")
            val filesType = object : TypeToken<ArrayList<FileInfo>>() {
            }.type
            // The extra holds a JSON array of FileInfo, as PhotoShowActivity sends it; the
            // TypeToken keeps the element type so Gson builds a typed list.
            imageTypeData = Gson().fromJson(fileString, filesType)
            // Copying must happen before the DirAndroid scan below, otherwise the newly received
            // files would be missing from the grid.
            setCopy()
            // upRemainNum runs only when memberNum is 7 and remainNum is positive, once per
            // initData call.
            if (SaveUtil.memberNum == 7 && SaveUtil.remainNum > 0) {
                upRemainNum()
            }
        }
        DirAndroid(File(path))
        imgAdapter.list = imageData
        imgAdapter.setBoolean(true)
        imgAdapter.setMember(SaveUtil.member)


    }

    // Copies each received file into the export folder unless it is already there
    private fun setCopy() {
        for ((i,fileInfo) in imageTypeData.withIndex()) {
            // The destination keeps only the source file name, so two sources with the same name
            // map to one destination and only the first is copied.
            val path1 = path + File.separator + '/' + fileInfo.fileName

            // Kotlin's copyTo throws when the target already exists, so this check keeps repeated
            // exports of the same file from failing.
            if (!BooleanUtil.isFileExitFile(path1)){
                val filePath = imageTypeData[i].filePath
                val file = File(filePath)
                file.copyTo(File(path1))
            }
        }

    }

    override fun initView() {
        setTop("已导出")
        toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.toolbar_color))
        imgList.layoutManager = GridLayoutManager(this, 3)
        imgList.adapter = imgAdapter
        download.visibility = View.GONE
        downloadBt.visibility = View.VISIBLE
        downloadBt.text = "导出到相册"
        imgAdapter.setOnItemClickListener(object : ImgAdapter.OnItemClickListener {
            override fun onItemClick(pos: Int, item: FileInfo, data: Boolean) {
                // Positions 0 to 5 are open to everyone; from index 6, the seventh tile,
                // non-members are sent to VipActivity instead.
                if (pos >= 6 && !SaveUtil.member) {
                    val intent = Intent(this@PhotoCopyActivity, VipActivity::class.java)
                    startActivity(intent)
                }
            }
        })
        imgAdapter.setLongItemClickListener(object : ImgAdapter.LongItemClickListener {
            override fun onItemLongClick(pos: Int, item: FileInfo) {
                // Mirrors the click rule: the preview opens only for the first six tiles or for
                // members, carrying the item as JSON.
                if (pos < 6 || SaveUtil.member) {
                    intents = Intent(this@PhotoCopyActivity, PhotoShowActivity::class.java)
                    intents.putExtra("file", Gson().toJson(item))
                    this@PhotoCopyActivity.startActivity(intents)
                }
            }
        })

        downloadBt.click {
            imageTypeData = imgAdapter.list
            if(imageTypeData.size>0){
                for (i in 0 until  imageTypeData.size) {
                    try {
                        // Each file is inserted on its own; a failure shows an error toast and
                        // moves on, skipping that file's scan broadcast and success toast.
                        MediaStore.Images.Media.insertImage(this@PhotoCopyActivity.contentResolver,
                                imageTypeData[i].filePath, imageTypeData[i].fileName, null)
                    } catch (e: Exception) {
                        e.printStackTrace()
                        toast("导出失败")
                        continue
                    }
                    sendBroadcast(Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(File(imageTypeData[i].filePath))))
                    toast("已导出到相册")
                }
            }else{
                toast("请选择图片")

            }


        }
    }

    private lateinit var intents: Intent
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == PERMISSION_STATUS) {
            // All five results must be granted for permissionFlag to become true; any denial
            // leaves it unchanged.
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED &&
                    grantResults[2] == PackageManager.PERMISSION_GRANTED && grantResults[3] == PackageManager.PERMISSION_GRANTED && grantResults[4] == PackageManager.PERMISSION_GRANTED) {
                permissionFlag = true
            }
        }
    }

    /**
     * Collects picture files under dirFile into imageData depth first; a missing folder or a null
     * listing adds nothing.
     */
    fun DirAndroid(dirFile: File) {
        if (dirFile.exists()) {
            val files: Array<File>? = dirFile.listFiles()

            if (files != null) {
                for (file1 in files) {
                    if (file1.isDirectory()) {
                        DirAndroid(file1)
                    } else { // 过滤出图片文件
                        // The suffix match is case-sensitive, so a name like IMG.JPG is not
                        // collected.
                        if (file1.name.endsWith(".jpg") || file1.name.endsWith(".jpeg")
                                || file1.name.endsWith(".bmp") || file1.name.endsWith(".gif")
                                || file1.name.endsWith(".png") || file1.name.endsWith(".ico")
                                || file1.name.endsWith(".emf") || file1.name.endsWith(".tif")
                                || file1.name.endsWith(".wmf")) {
                            // Joins folder and name with one separator: "/a/b/" with "x.png" and
                            // "/a/b" with "x.png" both give "/a/b/x.png".
                            if (dirFile.path.endsWith(File.separator))
                                imageData.add(FileUtil.getFileInfoFromFile(File(dirFile.path + file1.name)))
                            else
                                imageData.add(FileUtil.getFileInfoFromFile(File(dirFile.path + File.separator + file1.name)))
                        }
                    }
                }
            }
        }

    }

}
