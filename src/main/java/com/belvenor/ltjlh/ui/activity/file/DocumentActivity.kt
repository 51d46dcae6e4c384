/*
 * Once storage permission is fully granted, scan walks the chosen folders on the IO dispatcher and
 * fills HomeAdapter. A tap sends a non-member to VipActivity; a long press opens the file, except
 * from the fourth item on for a non-member; export sends adapter.getList() as Gson JSON under the
 * same "file" key.
 */
package com.belvenor.ltjlh.ui.activity.file

import android.content.Intent
import android.os.Environment
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.belvenor.ltjlh.R
import com.belvenor.ltjlh.base.BaseActivity
import com.belvenor.ltjlh.bean.FileInfo
import com.belvenor.ltjlh.ui.activity.VipActivity
import com.belvenor.ltjlh.ui.adapter.HomeAdapter
import com.belvenor.ltjlh.utils.FileUtil
import com.belvenor.ltjlh.utils.SaveUtil
import com.belvenor.ltjlh.utils.click
import com.belvenor.ltjlh.utils.toast
import com.google.gson.Gson
import com.hjq.permissions.OnPermissionCallback
import com.hjq.permissions.Permission
import com.hjq.permissions.XXPermissions
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.File

/**
 * The document twin of PhotoActivity: the "file" extra (wxFile / qqFile / allFile) picks the folders,
 * the documents found are listed through HomeAdapter, the ticked ones go to DocumentCopyActivity.
 */
class DocumentActivity : BaseActivity() {

    private var fileType: String? = null
    private val adapter = HomeAdapter()
    private val sdpath: String = Environment.getExternalStorageDirectory().absolutePath
    /**
     * WeChat and QQ each have an older folder under the storage root and a newer one under
     * Android/data; getData scans both.
     */
    var wxOldPath = Environment.getExternalStorageDirectory().path + "/tencent/micromsg/download/"
    var wxPath = Environment.getExternalStorageDirectory().path + "/Android/data/com.tencent.mm/MicroMsg/Download"
    var qqOldPath = Environment.getExternalStorageDirectory().path + "/tencent/QQfile_recv"
    var qqPath = Environment.getExternalStorageDirectory().path + "/Android/data/com.tencent.mobileqq/Tencent/QQfile_recv"

    override fun layoutId(): Int {
        return R.layout.activity_document
    }

    override fun initData() {
        // file : wxFile  qqFile  allFile
        fileType = intent?.getStringExtra("file")
    }

    override fun initView() {
        setTop(
            when (fileType) {
                "wxFile" -> "微信文档"
                "qqFile" -> "QQ文档"
                else -> "文档选择"
            }
        )
        findViewById<Toolbar>(R.id.toolbar)!!.setBackgroundColor(ContextCompat.getColor(this, R.color.toolbar_color))

        val recycler = findViewById<RecyclerView>(R.id.recycler)!!
        recycler.layoutManager = LinearLayoutManager(this)
        recycler.adapter = adapter
        adapter.setBoolean(false)

        // HomeAdapter calls this only for a non-member's tap past the free items
        adapter.setOnItemClickListener(object : HomeAdapter.OnItemClickListener {
            override fun onItemClick(pos: Int, item: FileInfo, data: Boolean) {
                if (!SaveUtil.member) {
                    startActivity(Intent(this@DocumentActivity, VipActivity::class.java))
                }
            }
        })
        adapter.setLongItemClickListener(object : HomeAdapter.LongItemClickListener {
            override fun onItemLongClick(pos: Int, item: FileInfo) {
                // Positions 0 to 2 open for everyone; from 3 on, a non-member's long press does
                // nothing.
                if (pos >= 3 && !SaveUtil.member) {
                    return
                }
                // No app may handle the file's type, so an opening failure ends in a toast.
                try {
                    FileUtil.openFileByPath(this@DocumentActivity, item.filePath)
                } catch (e: Exception) {
                    toast(this@DocumentActivity, "无法打开该文件")
                }
            }
        })

        findViewById<TextView>(R.id.export)!!.click {
            val list = adapter.getList()
            if (list.size > 0) {
                val intent = Intent(this@DocumentActivity, DocumentCopyActivity::class.java)
                intent.putExtra("file", Gson().toJson(list))
                startActivity(intent)
            } else {
                toast(this@DocumentActivity, "请选择文件")
            }
        }

        // Scanning starts only if every requested permission is granted; a partial grant does
        // nothing.
        XXPermissions.with(this)
            .permission(Permission.MANAGE_EXTERNAL_STORAGE)
            .request(object : OnPermissionCallback {
                override fun onGranted(permissions: MutableList<String>, all: Boolean) {
                    if (all) {
                        scan()
                    }
                }

                override fun onDenied(permissions: MutableList<String>, never: Boolean) {
                    toast(this@DocumentActivity, "请打开存储权限")
                    // On a permanent denial the user is sent to the permission settings screen.
                    if (never) {
                        XXPermissions.startPermissionActivity(this@DocumentActivity, permissions)
                    }
                }
            })
    }

    override fun start() {
    }

    private fun scan() {
        showLoading("正在加载中")
        lifecycleScope.launch {
            // The file walk runs on the IO dispatcher; the dialog and adapter are updated back on
            // the main thread after it returns.
            val found = withContext(Dispatchers.IO) { getData() }
            hideLoading()
            adapter.setList(found)
            // An empty result reveals the no_more view, which nothing here hides again.
            if (found.isEmpty()) {
                findViewById<LinearLayout>(R.id.no_more)!!.visibility = View.VISIBLE
            }
        }
    }

    /** the documents in the folders the "file" extra names, newest first */
    fun getData(): ArrayList<FileInfo> {
        // Any type other than wxFile or qqFile, including none, scans the whole storage root.
        val dirs = when (fileType) {
            "wxFile" -> listOf(wxOldPath, wxPath)
            "qqFile" -> listOf(qqOldPath, qqPath)
            else -> listOf(sdpath)
        }
        val files = ArrayList<File>()
        for (dir in dirs) {
            dirDocument(File(dir), files)
        }
        val result = ArrayList<FileInfo>()
        // distinctBy drops a file reached through two listed folders; sorting by lastModified
        // descending puts the newest first, e.g. files changed at 10 and 20 list 20 first.
        for (file in files.distinctBy { it.absolutePath }.sortedByDescending { it.lastModified() }) {
            result.add(FileUtil.getFileInfoFromFile(file))
        }
        return result
    }

    private fun dirDocument(dirFile: File, out: ArrayList<File>) {
        // Missing folders and unreadable ones (listFiles null) are skipped, so absent WeChat or QQ
        // folders just add nothing.
        if (!dirFile.exists()) return
        val files = dirFile.listFiles() ?: return
        for (file in files) {
            if (file.isDirectory) {
                dirDocument(file, out)
            } else if (file.extension.lowercase() in DOCUMENT_TYPES) {
                out.add(file)
            }
        }
    }

    companion object {
        private val DOCUMENT_TYPES = setOf("doc", "docx", "xls", "xlsx", "ppt", "pptx", "pdf", "txt", "zip", "rar")
    }
}
