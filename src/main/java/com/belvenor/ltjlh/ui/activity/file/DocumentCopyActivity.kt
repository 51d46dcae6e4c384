/*
 * Copies the files listed in a JSON array from the "file" intent extra into a fixed folder on
 * external storage, then lists everything in that folder for the user to open or share. initData
 * decodes the list, copies each file whose name is not already in the folder, and may call
 * upRemainNum. initView fills the adapter from that folder's contents. Items at positions 0 to 2
 * are always usable; later positions require SaveUtil.member.
 */
package com.belvenor.ltjlh.ui.activity.file

import android.content.Intent
import android.content.pm.PackageManager
import android.os.Environment
import android.view.View
import android.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.belvenor.ltjlh.R
import com.belvenor.ltjlh.base.BaseActivity
import com.belvenor.ltjlh.bean.FileInfo
import com.belvenor.ltjlh.ui.activity.VipActivity
import com.belvenor.ltjlh.ui.adapter.ZipShowAdapter
import com.belvenor.ltjlh.utils.BooleanUtil
import com.belvenor.ltjlh.utils.FileUtil
import com.belvenor.ltjlh.utils.SaveUtil
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.io.File

class DocumentCopyActivity : BaseActivity() {

    override fun layoutId(): Int {
        return R.layout.activity_document_copy
    }
    /**
     * Request code compared in onRequestPermissionsResult; it stays 0.
     */
    private var PERMISSION_STATUS = 0
    private var state: Int = 0
    private var fileString: String? = null
    /**
     * setCopy writes into this folder and initView lists it.
     */
    private var path =
        Environment.getExternalStorageDirectory().path + "/Sample/File"
    private var fileData: ArrayList<FileInfo> = ArrayList()
    private var fileList: ArrayList<FileInfo> = ArrayList()
    private var mAdapter = ZipShowAdapter()

    private var permissionFlag = true


    override fun initData() {

        if (intent != null) {
            fileString = intent.getStringExtra("file")
            // The anonymous TypeToken subclass keeps the generic element type, so Gson builds
            // FileInfo objects rather than plain maps.
            val type = object : TypeToken<ArrayList<FileInfo>>() {

            }.type
            fileData = Gson().fromJson(fileString, type)
            setCopy()
            // upRemainNum runs only when memberNum is 7 and remainNum is positive, so remainNum 0
            // skips it.
            if (SaveUtil.memberNum == 7) {
                if (SaveUtil.remainNum > 0) {
                    upRemainNum()
                }
            }
        }

    }

    private fun setCopy() {

        for (i in 0 until fileData.size) {
            // The target name reuses the source fileName inside path.
            val s = path + File.separator + "/" + fileData[i].fileName
            // Kotlin's copyTo with its default overwrite=false throws if the target exists, so
            // existing names are left alone rather than copied.
            if (!BooleanUtil.isFileExitFile(s)) {

                val source = File(fileData[i].filePath)
                val copyFile = File(s)
                source.copyTo(copyFile)
            }
        }

    }

    override fun start() {
    }

    override fun initView() {
        setTop("已导出")
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        toolbar.setBackgroundColor(
            ContextCompat.getColor(
                  this,
                R.color.toolbar_color
            )
        )

        val recycler = findViewById<RecyclerView>(R.id.recycler)
        recycler!!.layoutManager = LinearLayoutManager(this)
        recycler.adapter = mAdapter


        // List order comes from getFilesAllName, and the position gating in the listeners below
        // depends on that order.
        val filesAllName = BooleanUtil.getFilesAllName(path)
        if (filesAllName.isNotEmpty()) {
            for (files in filesAllName) {
                val file = File(files)
                val data: FileInfo = FileUtil.getFileInfoFromFile(file)
                fileList.add(data)
            }
        }
        mAdapter.setList(fileList)

        mAdapter.onLayoutListener = object :
            ZipShowAdapter.OnLayoutListener {
            override fun onItemClick(pos: Int, v: View, item: FileInfo) {
                // Positions 0 to 2 open directly. For example, position 3 with member false starts
                // VipActivity instead.
                if (pos >= 3) {
                    if (!SaveUtil.member) {
                        startActivity(Intent(this@DocumentCopyActivity, VipActivity::class.java))
                    } else {
                        FileUtil.openFileByPath(this@DocumentCopyActivity, item.filePath)
                    }
                } else {
                    FileUtil.openFileByPath(this@DocumentCopyActivity, item.filePath)
                }
            }
        }
        mAdapter.setLongItemClickListener(object :
            ZipShowAdapter.LongItemClickListener {
            override fun onItemLongClick(pos: Int, item: FileInfo) {
                // Non-members long-pressing position 3 or later get no response.
                if (pos >= 3) {
                    if (SaveUtil.member) {
                        FileUtil.shareFile(this@DocumentCopyActivity, item.filePath)
                    }
                } else {

                    FileUtil.shareFile(this@DocumentCopyActivity, item.filePath)
                }
            }
        })
    }


    /**
     * Recursively walks dirFile and matches image extensions with case-sensitive endsWith, so
     * "photo.JPG" is not matched.
     */
    fun DirAndroid(dirFile: File) {
        if (!dirFile.exists())
            return
        for (file in dirFile.listFiles() ?: emptyArray()) {
            // 判断是否文件夹
            if (file.isDirectory) {
                DirAndroid(file)
            } else {
                // 格式判断
                if (file.name.endsWith(".jpg")
                    || file.name.endsWith(".jpeg")
                    || file.name.endsWith(".bmp")
                    || file.name.endsWith(".gif")
                    || file.name.endsWith(".png")
                    || file.name.endsWith(".ico")
                    || file.name.endsWith(".emf")
                    || file.name.endsWith(".tif")
                    || file.name.endsWith(".wmf")
                ) {
                    // The separator is appended only when the directory path lacks a trailing one,
                    // avoiding a doubled separator in the built path.
                    if (dirFile.path.endsWith(File.separator)) {
                        val info: FileInfo = FileUtil.getFileInfoFromFile(File(dirFile.path + file.name))

                    } else {
                        val info: FileInfo = FileUtil.getFileInfoFromFile(File(dirFile.path + File.separator + file.name))
                    }
                }
            }
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == PERMISSION_STATUS) {

            // permissionFlag is set true only when the first five results are all granted. This
            // method never sets it false.
            if (grantResults.size > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED
                && grantResults[1] == PackageManager.PERMISSION_GRANTED
                && grantResults[2] == PackageManager.PERMISSION_GRANTED
                && grantResults[3] == PackageManager.PERMISSION_GRANTED
                && grantResults[4] == PackageManager.PERMISSION_GRANTED
            ) {
                permissionFlag = true
            }

        }
    }

}
