/*
 * Copies the videos passed in as a JSON list into a folder on external storage, then walks that
 * folder recursively and shows every video found in a three-column grid. Within initData the copy
 * runs before the scan, so freshly copied files appear in the list. Taps and long-presses gate
 * positions 6 and above on SaveUtil.member, and the export button writes each listed video into
 * the system video collection through MediaStore. The permission callback only ever sets
 * permissionFlag to true.
 */
package com.belvenor.ltjlh.ui.activity.file

import android.content.ContentValues
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import android.view.View
import android.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import com.belvenor.ltjlh.R
import com.belvenor.ltjlh.base.BaseActivity
import com.belvenor.ltjlh.bean.FileInfo
import com.belvenor.ltjlh.ui.activity.PlayVideoActivity
import com.belvenor.ltjlh.ui.activity.VipActivity
import com.belvenor.ltjlh.ui.adapter.ImgAdapter
import com.belvenor.ltjlh.utils.BooleanUtil
import com.belvenor.ltjlh.utils.FileUtil
import com.belvenor.ltjlh.utils.LogUtil
import com.belvenor.ltjlh.utils.SaveUtil
import com.belvenor.ltjlh.utils.click
import com.belvenor.ltjlh.utils.toast
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import kotlinx.android.synthetic.main.activity_photo.*
import java.io.File
import java.lang.reflect.Type

class VideoCopyActivity : BaseActivity() {
    /**
     * PERMISSION_STATUS is the request code matched in onRequestPermissionsResult, and
     * permissionFlag is set to true there only when all five results are granted.
     */
    private var PERMISSION_STATUS = 0
    private var permissionFlag = true
    private var fileString: String? = null
    /**
     * The copy destination in setCopy and the root that DirAndroid scans.
     */
    private var path = Environment.getExternalStorageDirectory().path + "/Belvenor/Video"
    /**
     * Filled only by DirAndroid and handed to the adapter in initData.
     */
    private val imageData = arrayListOf<FileInfo>()
    private var imgAdapter = ImgAdapter()
    private lateinit var intents: Intent
    /**
     * Holds the list parsed from the intent for copying, and the export click later reassigns it
     * to the adapter's current list.
     */
    private lateinit var imageTypeData: ArrayList<FileInfo>
    override fun initData() {
        intent?.apply {
            fileString = getStringExtra("file")
            val gson = Gson()
            // The anonymous TypeToken subclass keeps the ArrayList<FileInfo> type argument at
            // runtime, so Gson builds FileInfo elements instead of generic maps.
            val type: Type = object : TypeToken<ArrayList<FileInfo>>() {}.type
            imageTypeData = gson.fromJson(fileString, type)
            setCopy()
            // upRemainNum is called only when memberNum equals 7 and remainNum is positive, and
            // only after the copy has run.
            if (SaveUtil.memberNum == 7 && SaveUtil.remainNum > 0)
                upRemainNum()
        }

        DirAndroid(File(path))
        imgAdapter.setList(imageData)
        imgAdapter.setBoolean(true)
        imgAdapter.setMember(SaveUtil.member)
    }

    private fun setCopy() {
        // Each entry's fileName is appended to path to form its target. Kotlin's copyTo without
        // overwrite throws if the target already exists, so the copy is attempted only when
        // BooleanUtil.isFileExitFile returns false. copyTo also creates the missing parent
        // folders.
        for (i in imageTypeData.indices) {
            val targetPath: String =
                path + File.separator + "/" + imageTypeData.get(i).fileName
            if (!BooleanUtil.isFileExitFile(targetPath)) {
                File(imageTypeData[i].filePath).copyTo(File(targetPath))
            }

        }
    }

    override fun start() {

    }

    override fun initView() {
        setTop("已导出")
        val toolbar: Toolbar = findViewById(R.id.toolbar)
        toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.toolbar_color))
        imgList.layoutManager = GridLayoutManager(this, 3)
        imgList.adapter = imgAdapter
        // Hides the layout's download view and shows downloadBt, relabelled for exporting to the
        // album.
        download.visibility = View.GONE
        downloadBt.visibility = View.VISIBLE
        downloadBt.text = "导出到相册"
        imgAdapter.setOnItemClickListener(object : ImgAdapter.OnItemClickListener {
            override fun onItemClick(pos: Int, item: FileInfo, data: Boolean) {
                // Positions 0 to 5 are open to everyone. For example, pos 6 with member false
                // opens VipActivity, while any other tap does nothing further here.
                if (pos >= 6) {
                    if (SaveUtil.member == false) {
                        startActivity(Intent(this@VideoCopyActivity, VipActivity::class.java))

                        return
                    }
                }
            }
        })
        imgAdapter.setLongItemClickListener(object : ImgAdapter.LongItemClickListener {
            override fun onItemLongClick(pos: Int, item: FileInfo) {
                // Non-members long-pressing position 6 or later get no response at all, not a VIP
                // prompt. Every other long-press opens PlayVideoActivity with the file path as
                // "url".
                if (pos >= 6) {
                    if (SaveUtil.member == false) {
                        return
                    }
                }
                startActivity(Intent(this@VideoCopyActivity, PlayVideoActivity::class.java).apply {
                    putExtra("url", item.filePath)
                })

            }
        })
        downloadBt.click {
            // For each adapter item, this inserts a new MediaStore video row named after the file,
            // with the MIME type from FileUtil.mimeOf. It then streams the file's bytes into that
            // row, and both streams are closed by use.
            imageTypeData = imgAdapter.getList()
            if (imgAdapter.getList().size > 0){
                for (i in 0..imgAdapter.getList().size - 1) {
                    try {
                        val video = contentResolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, ContentValues().apply {
                                put(MediaStore.Video.Media.DISPLAY_NAME, imgAdapter.getList().get(i).fileName)
                                put(MediaStore.Video.Media.MIME_TYPE, FileUtil.mimeOf(imgAdapter.getList().get(i).filePath))
                        })
                        // A null Uri or stream from the resolver throws here and lands in the
                        // catch below like any other failure.
                        contentResolver.openOutputStream(video!!)!!.use { File(imgAdapter.getList().get(i).filePath).inputStream().use { input -> input.copyTo(it) } }
                    } catch (e: Exception) {
                        e.printStackTrace()
                        toast(this, "导出失败")
                        // A failed item shows the failure toast, gets no scan broadcast, and the
                        // loop moves on to the next item.
                        continue
                    }
                    // The scan request names the source file path, not the new MediaStore Uri.
                    sendBroadcast(
                            Intent(
                                    Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                                    Uri.fromFile(File(imgAdapter.getList().get(i).filePath))
                            )
                    )
                    // Each successful item shows its own toast, so exporting three videos shows it
                    // three times.
                    toast(this,"已导出到相册")
                }
            }else{
                // An empty adapter list only prompts the user to pick a video.
                toast(this,"请选择视频")
            }


        }
    }

    override fun layoutId(): Int = R.layout.activity_photo

    override fun onRequestPermissionsResult(
            requestCode: Int,
            permissions: Array<out String>,
            grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == PERMISSION_STATUS) {
            var grant = true
            // The result counts as granted only if all five entries from index 0 to 4 are
            // PERMISSION_GRANTED.
            if (grantResults.size > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED && grantResults[2] == PackageManager.PERMISSION_GRANTED && grantResults[3] == PackageManager.PERMISSION_GRANTED && grantResults[4] == PackageManager.PERMISSION_GRANTED
            ) {

            } else {
                LogUtil.i(
                        TAG,
                        "onRequestPermissionsResult: ---------------"
                )
                grant = false
            }
            if (grant)
                permissionFlag = true
        }
    }

    /**
     * Descends into every subdirectory and adds a FileInfo for each file whose name ends with one
     * of the seven listed extensions. The check is case-sensitive, so "A.MP4" is skipped. A
     * missing directory, or a null result from listFiles, adds nothing.
     */
    fun DirAndroid(dirFile: File) {

        if (dirFile.exists()) {
            val files = dirFile.listFiles()
            if (files != null) {
                for (file in files) {

                    if (file.isDirectory()) {
                        DirAndroid(file)
                    } else {

                        val name = file.name
                        if (name.endsWith(".mp4") || name.endsWith(".wmv") || name.endsWith(".avi") || name.endsWith(
                                        ".mov"
                                ) || name.endsWith(".flv") || name.endsWith(".mkv") || name.endsWith(
                                        ".m4v"
                                )
                        ) {
                            val fileInfo: FileInfo
                            // Avoids a doubled separator when joining paths: "/x/Video" plus
                            // "a.mp4" gives "/x/Video/a.mp4", the same path as file itself.
                            if (dirFile.getPath().endsWith(File.separator)) {
                                fileInfo = FileUtil.getFileInfoFromFile(File(dirFile.getPath() + file.name))
                                imageData.add(fileInfo)
                            } else {
                                fileInfo = FileUtil.getFileInfoFromFile(File(dirFile.getPath() + File.separator + file.name))
                                imageData.add(fileInfo)
                            }
                        }
                    }
                }
            }
        }
        // This runs on every recursive call as well, so it logs the running total rather than a
        // per-folder count.
        LogUtil.i(TAG, "getImages: ++++++++++++++" + imageData.size)


    }

}
