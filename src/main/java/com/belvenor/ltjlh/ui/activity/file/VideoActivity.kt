/*
 * Lets the user browse video files found on external storage and pick them to copy or to play. The
 * intent extra "file" picks a scan mode, and getData fills imageData by walking fixed directories
 * with recursive walkers. setData then hands that list to the three-column grid adapter and
 * records its size in maxSize. Handler messages drive a timed progress popup: message 2 shows it
 * and starts a chain of message 4 ticks, which ends in message 3's summary dialog or, when nothing
 * was found, an empty-state view. onDestroy drops pending messages so the chain stops with the
 * activity.
 */
package com.belvenor.ltjlh.ui.activity.file

import android.annotation.SuppressLint
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Environment
import android.os.Handler
import android.os.Message
import android.provider.MediaStore
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import android.widget.Toolbar

import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.belvenor.ltjlh.R
import com.belvenor.ltjlh.base.BaseActivity
import com.belvenor.ltjlh.bean.FileInfo
import com.belvenor.ltjlh.ui.activity.PlayVideoActivity
import com.belvenor.ltjlh.ui.activity.VipActivity
import com.belvenor.ltjlh.ui.adapter.ImgAdapter
import com.belvenor.ltjlh.utils.FileUtil
import com.belvenor.ltjlh.utils.Logger
import com.belvenor.ltjlh.utils.SaveUtil
import com.belvenor.ltjlh.utils.toast
import com.belvenor.ltjlh.utils.click
import com.google.gson.Gson
import com.hjq.permissions.OnPermissionCallback
import com.hjq.permissions.Permission
import com.hjq.permissions.XXPermissions
import com.mumu.dialog.MMAlertDialog
import com.white.progressview.HorizontalProgressView

import java.io.File

import kotlinx.coroutines.launch

class VideoActivity: BaseActivity() {
    /**
     * Scan mode read from the "file" extra; getData and setData act only on "video", "wxVideo",
     * "qqVideo" or "ddVideo", and any other value, including null, leaves the list empty.
     */
    private var fileType : String?= null

    /**
     * Accumulates every match from getData, DirAll and getImages; nothing here clears it, so
     * repeated scans add duplicates. setData hands this same list object to the adapter.
     */
    private val imageData = ArrayList<FileInfo>()
    private val imageTypeData = ArrayList<FileInfo>()
    private val FileList = ArrayList<FileInfo>()
    var wxOldPath: String =
        Environment.getExternalStorageDirectory().getPath() + "/tencent/micromsg/download/"
    var wxPath: String =
        Environment.getExternalStorageDirectory().getPath() + "/Android/data/com.tencent.mm/MicroMsg/Download"
    var qqOldPath: String =
        Environment.getExternalStorageDirectory().getPath() + "/tencent/QQfile_recv"
    var qqPath: String =
        Environment.getExternalStorageDirectory().getPath() + "/Android/data/com.tencent.mobileqq/Tencent/QQfile_recv"
    val sdpath = Environment.getExternalStorageDirectory().getAbsolutePath()

    /**
     * Number of videos found so far. setData and DirAndroid refresh it from imageData.size, and
     * the progress popup scales its counts from it.
     */
    private var maxSize = 0
    /**
     * Progress steps still left in the popup animation; message 2 seeds it and each message 4 tick
     * lowers it by one.
     */
    private var nums: Int = 0
    private var imgAdapter = ImgAdapter()
    private var permissionFlag = true
    /**
     * Assigned only when the download button is pressed with a non-empty adapter list.
     */
    private lateinit var intents: Intent
    /**
     * Request code matched in onRequestPermissionsResult.
     */
    private var PERMISSION_STATUS = 0

    private lateinit var popview: View
    private lateinit var mPopupWindow: PopupWindow

    override fun layoutId() = R.layout.activity_photo

    /**
     * Runs before the scan, so fileType is set by the time getData or setData branches on it.
     */
    override fun initData() {
        if (intent != null){
            fileType = intent.getStringExtra("file")
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Removes queued 3 and 4 messages so the delayed chain cannot touch the popup or views
        // after the activity is gone.
        handler.removeCallbacksAndMessages(null)
        // mPopupWindow is lateinit and is created in setPopWindow from initView, so this needs
        // initView to have run first.
        mPopupWindow.dismiss()
    }


    override fun initView() {
        setTop("视频选择")
        findViewById<Toolbar>(R.id.toolbar).setBackgroundColor(
            ContextCompat.getColor(this,R.color.toolbar_color))
        findViewById<RecyclerView>(R.id.imgList).layoutManager =
            GridLayoutManager(this, 3)
        findViewById<RecyclerView>(R.id.imgList).adapter = imgAdapter
        imgAdapter.member = SaveUtil.member
        // Must come before the permission request, because the handler reads popview and
        // mPopupWindow as soon as scan messages arrive.
        setPopWindow()
        imgAdapter.setOnItemClickListener(object : ImgAdapter.OnItemClickListener {
            override fun onItemClick(pos: Int, item: FileInfo, data: Boolean) {
                // The first six grid cells (positions 0 to 5) are free; a tap on a later cell
                // sends a non-member to VipActivity, and members get no action here.
                if (pos >= 6) {
                    if (!SaveUtil.member) {
                        val intent1 = Intent(this@VideoActivity, VipActivity::class.java)
                        startActivity(intent1)
                    }
                }
            }
        })
        imgAdapter.setLongItemClickListener(object : ImgAdapter.LongItemClickListener{
            override fun onItemLongClick(pos: Int, item: FileInfo) {
                // Long press applies the same limit: a non-member can't play items from position 6
                // on, but positions 0 to 5 open PlayVideoActivity with the file path as "url".
                if (pos >= 6) {
                    if (!SaveUtil.member) {
                        return
                    }
                }
                Logger.d(TAG, "initView: +++++++++++++++++++" + item.fileName)
                Logger.d(TAG, "initView: +++++++++++++++++++" + item.filePath)
                val intent = Intent(this@VideoActivity, PlayVideoActivity::class.java)
                intent.putExtra("url",item.filePath)
                startActivity(intent)
            }

        })
        click(findViewById<ImageView>(R.id.download)) {
            // Sends the adapter's current list to VideoCopyActivity as JSON under the "file"
            // extra; an empty list shows a toast instead.
            if (imgAdapter.list.size > 0) {
                intents = Intent(this@VideoActivity, VideoCopyActivity::class.java)
                intents.putExtra("file",Gson().toJson(imgAdapter.list))
                startActivity(intents)
            } else {
                toast(this@VideoActivity, "请选择视频")
            }
        }

        XXPermissions.with(this).permission(Permission.MANAGE_EXTERNAL_STORAGE).request(object : OnPermissionCallback {
            @SuppressLint("NotifyDataSetChanged")
            override fun onGranted(permissions: MutableList<String>, all: Boolean) {
                // The loading indicator and scan start only when every requested permission is
                // granted; a partial grant does nothing.
                if (all) {
                    showLoading("正在加载中")
                    // The scan coroutine is bound to lifecycleScope, so it is cancelled when the
                    // activity is destroyed.
                    lifecycleScope.launch(block = VideoScanTask(this@VideoActivity))

                }
            }

            override fun onDenied(permissions: MutableList<String>, never: Boolean) {
                // "never" means the user blocked future prompts, so the system settings page for
                // the permissions is opened in addition to the toast.
                if (never) {
                    toast(this@VideoActivity, "请打开存储权限")
                    XXPermissions.startPermissionActivity(this@VideoActivity, permissions)
                } else {
                    toast(this@VideoActivity, "请打开存储权限")
                }
            }
        })
    }


    /**
     * 处理扫描进度消息
     */
    var handler = object : Handler() {
        @SuppressLint("SetTextI18n", "HandlerLeak")
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            // Message 2 opens the popup; each 4 is a tick that re-posts itself every 1.5 s, and 3
            // closes the popup with a summary.
            when( msg.what) {
                1 -> {
                    setData()
                }
                2 -> {
                    setData()
                    // Dims the window behind the popup; the popup's dismiss listener and messages
                    // 3 and 4 restore full opacity.
                    bgAlpha(0.5f)
                    mPopupWindow.showAtLocation(popview, Gravity.CENTER, 0, 0)
                    // Example: maxSize 1200 gives nums 3, so the bar opens at 100 - 30 = 70% with
                    // 1200 * 70 / 100 = 840 videos shown. Ticks then show 80% (960), 90% (1080)
                    // and finally 100% (1200).
                    nums = maxSize / 500 + 1
                    val num = (100 - nums * 10)
                    val size = maxSize * num / 100
                    nums--
                    popview.findViewById<TextView>(R.id.numTV).text = "$num%"
                    popview.findViewById<HorizontalProgressView>(R.id.progress_circular).setProgress(num)
                    popview.findViewById<TextView>(R.id.content).text = "已扫描到${size}个视频"

                    val message = Message()
                    message.what = 4
                    sendMessageDelayed(message,1500)
                }
                3 -> {
                    bgAlpha(1.0f)
                    mPopupWindow.dismiss()
                    // The dialog reports imageData.size, which can differ from maxSize if the list
                    // changed after the last setData.
                    MMAlertDialog.showDialog(this@VideoActivity, "提示",
                        "已为你扫描到${imageData.size}个视频", null, "确定", false, null) { i, v -> i.dismiss() }
                }
                4 -> {
                    // Each tick adds 10 points because nums drops by one, so num reaches exactly
                    // 100 when nums reaches 0.
                    val num = (100 - nums * 10)
                    val size = maxSize * num / 100
                    popview.findViewById<TextView>(R.id.numTV).text = "$num%"
                    popview.findViewById<HorizontalProgressView>(R.id.progress_circular).setProgress(num)
                    if (num == 100) {
                        // Zero results skip the summary dialog: the popup closes, the bottom bar
                        // is hidden and the "no_more" view is shown. Example: maxSize 0 gives nums
                        // 1, a 90% first step, then 100% on the next tick.
                        if (maxSize != 0) {
                            popview.findViewById<TextView>(R.id.content).text = "已扫描到${maxSize}个视频"
                            val message = Message()
                            message.what = 3
                            sendMessageDelayed(message,2000)
                        } else {
                            bgAlpha(1.0f)
                            mPopupWindow.dismiss()
                            findViewById<LinearLayout>(R.id.bottomLin).visibility = View.GONE
                            findViewById<LinearLayout>(R.id.no_more).visibility = View.VISIBLE
                        }
                    } else {
                        nums--
                        popview.findViewById<TextView>(R.id.content).text = "已扫描到${size}个视频"

                        val message = Message()
                        message.what = 4
                        sendMessageDelayed(message,1500)
                    }
                }

            }
        }
    }

    override fun start() {
    }

    suspend fun getData() {
        // Only the "video" mode walks the whole storage root; the other modes walk fixed directory
        // lists, and missing directories are skipped by the exists check in DirAndroid.
        when (fileType) {
            "video" -> {
                val sd = Environment.getExternalStorageDirectory().getAbsolutePath()
                dirOther(File(sd))
            }
            "wxVideo" -> {
                val s = Environment.getExternalStorageDirectory().getPath() + "/Android/data/com.tencent.mm/MicroMsg"
                val sWx = Environment.getExternalStorageDirectory().getPath() + "/Pictures/WeiXin"
                val wx_old = Environment.getExternalStorageDirectory().getPath() + "/tencent/MicroMsg"
                val wx = Environment.getExternalStorageDirectory().getPath() + "/Tencent/MicroMsg"
                DirAndroid(File(s))
                DirAndroid(File(sWx))
                // The capitalised path is walked only when the lowercase one is absent, so the
                // same folder is not scanned twice.
                DirAndroid(File(wx_old))
                // storage ignores case: /Tencent is /tencent wherever that is there
                if (!File(wx_old).exists()) DirAndroid(File(wx))
            }
            "qqVideo" -> {
                val s = Environment.getExternalStorageDirectory().getPath() + "/Android/data/com.tencent.mobileqq/Tencent"
                val sQQ =  Environment.getExternalStorageDirectory().getPath() + "/Pictures/QQ"
                val sQ = Environment.getExternalStorageDirectory().getPath() + "/tencent/MobileQQ"
                val sImages = Environment.getExternalStorageDirectory().getPath() + "/tencent/QQ_Images"
                DirAndroid(File(s))
                DirAndroid(File(sQQ))
                DirAndroid(File(sQ))
                DirAndroid(File(sImages))
            }
            "ddVideo" -> {
                val s = Environment.getExternalStorageDirectory().getPath() + "/DingTalk"
                DirAndroid(File(s))
            }
        }

    }

    /**
     * Every known mode points the adapter at imageData; an unknown mode leaves the adapter
     * unchanged but still updates maxSize.
     */
    fun setData() {
        when (fileType) {
            "video" -> {
                imgAdapter.list = imageData
                imgAdapter.setBoolean(true)
            }
            "wxVideo" -> {
                imgAdapter.list = imageData
                imgAdapter.setBoolean(true)
            }
            "qqVideo" -> {
                imgAdapter.list = imageData
                imgAdapter.setBoolean(true)
            }
            "ddVideo" -> {
                imgAdapter.list = imageData
                imgAdapter.setBoolean(true)
            }
        }
        maxSize = imageData.size
    }

    /**
     * Scans the internal and then the external image tables, newest first by DATE_MODIFIED, and
     * adds a FileInfo for each row's DATA path. The !! throws if the resolver returns a null
     * cursor.
     */
    fun getImages() {
        val projImage = arrayOf(MediaStore.Images.Media.MIME_TYPE,
            MediaStore.Images.Media.SIZE,
            MediaStore.Images.Media.DATE_MODIFIED,
            MediaStore.Images.Media._ID,
            MediaStore.Images.Media.DATA,
            MediaStore.Images.Media.DISPLAY_NAME
        )
        /** 开始查询 */
        val imageCursor =
            contentResolver.query(MediaStore.Images.Media.INTERNAL_CONTENT_URI, projImage, null, null, MediaStore.Images.Media.DATE_MODIFIED + "  desc")
        // Both cursors are opened before either is read; each is closed right after its own loop.
        val cursor =
            contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projImage, null, null, MediaStore.Images.Media.DATE_MODIFIED + "  desc")
        while (imageCursor!!.moveToNext()) {
            val path = imageCursor.getString(imageCursor.getColumnIndex(MediaStore.Images.Media.DATA))
            val tmpInfo: FileInfo = FileUtil.getFileInfoFromFile(File(path))
            imageData.add(tmpInfo)
        }
        imageCursor.close()
        while (cursor!!.moveToNext()) {
            val path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA))
            val tmpInfo: FileInfo = FileUtil.getFileInfoFromFile(File(path))
            imageData.add(tmpInfo)
        }
        cursor.close()

    }

    /**
     * Shared list that none of the walkers in this class write to.
     */
    var dirAllStrArr = ArrayList<String>()

    /**
     * 获取所有视频
     */
    fun DirAll(dirFile: File) {
        // Depth-first walk that skips subfolders whose names end in "Android". Extension checks
        // are case-sensitive, so "clip.MP4" is not matched.
        if (dirFile.exists()) {
            val fileArr: Array<File>? = dirFile.listFiles()
            if (fileArr != null) {
                for (f in fileArr) {
                    if (f.isDirectory()) {
                        //过滤掉安卓相关文件目录
                        if (!f.getName().endsWith("Android")) {
                            DirAll(f)
                        }
                    } else {
                        val name = f.getName()
                        if (name.endsWith(".mp4") || name.endsWith(".wmv") || name.endsWith(".avi")
                            || name.endsWith(".mov") || name.endsWith(".flv") || name.endsWith(".mkv") ||
                            name.endsWith(".m4v")
                        ){
                            // Joins parent path and file name with exactly one separator, for
                            // example "/sdcard" plus "a.mp4" gives "/sdcard/a.mp4".
                            if (dirFile.getPath().endsWith(File.separator)) {
                                val tmpInfo: FileInfo = FileUtil.getFileInfoFromFile(File(dirFile.getPath() + f.getName()))
                                imageData.add(tmpInfo)
                            } else {
                                val tmpInfo: FileInfo = FileUtil.getFileInfoFromFile(File(dirFile.getPath() + File.separator + f.getName()))
                                imageData.add(tmpInfo)
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * 获取安卓所有视频
     */
    fun DirAndroid(dirFile: File) {
        // Same walk as DirAll but with no folder filter, so it enters every subfolder, including
        // app data trees under the given root.
        if (dirFile.exists()) {
            val fileArr: Array<File>? = dirFile.listFiles()
            if (fileArr != null) {
                for (f in fileArr) {
                    if (f.isDirectory()) {
                        DirAndroid(f)
                    } else {
                        val name = f.getName()
                        if (name.endsWith(".mp4") || name.endsWith(".wmv") || name.endsWith(".avi")
                            || name.endsWith(".mov") || name.endsWith(".flv") || name.endsWith(".mkv") ||
                            name.endsWith(".m4v")
                        ) {
                            if (dirFile.getPath().endsWith(File.separator)) {
                                val tmpInfo: FileInfo =
                                    FileUtil.getFileInfoFromFile(File(dirFile.getPath() + f.getName()))
                                imageData.add(tmpInfo)
                            } else {
                                val tmpInfo: FileInfo =
                                    FileUtil.getFileInfoFromFile(File(dirFile.getPath() + File.separator + f.getName()))
                                imageData.add(tmpInfo)
                            }
                        }
                    }
                }
                // Refreshed after each folder listing, including nested calls, so maxSize follows
                // the running total as the walk goes.
                maxSize = imageData.size
            }
        }
    }


    /**
     * 获取所有视频
     */
    fun dirOther(dirFile: File) {
        // Matches videos directly in the given folder itself and passes subfolders to DirAndroid
        // for the recursive walk, so files found deeper are collected by DirAndroid.
        if (dirFile.exists()) {
            val fileArr: Array<File>? = dirFile.listFiles()
            if (fileArr != null) {
                for (f in fileArr) {
                    if (f.isDirectory()) {
                        if (!(f.getName().endsWith("/DingTalk") && f.getName()
                                .endsWith("/Pictures/QQ") && f.getName()
                                .endsWith("/Pictures/WeiXin"))) {
                            DirAndroid(f)
                        }
                    } else {
                        val name = f.getName()
                        if (name.endsWith(".mp4") || name.endsWith(".wmv") || name.endsWith(".avi")
                            || name.endsWith(".mov") || name.endsWith(".flv") || name.endsWith(".mkv") ||
                            name.endsWith(".m4v")
                        ) {
                            if (dirFile.getPath().endsWith(File.separator)) {
                                val tmpInfo: FileInfo = FileUtil.getFileInfoFromFile(File(dirFile.getPath() + f.getName()))
                                imageData.add(tmpInfo)
                            } else {
                                val tmpInfo: FileInfo = FileUtil.getFileInfoFromFile(File(dirFile.getPath() + File.separator + f.getName()))
                                imageData.add(tmpInfo)
                            }
                        }
                    }
                }
            }
        }
    }

    //检查权限结果
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String?>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Sets permissionFlag when the request code is 0 and the first five results are all
        // granted; otherwise the flag keeps its value.
        if (requestCode == PERMISSION_STATUS) {
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED
                && grantResults[2] == PackageManager.PERMISSION_GRANTED && grantResults[3] == PackageManager.PERMISSION_GRANTED
                && grantResults[4] == PackageManager.PERMISSION_GRANTED
            ) {
                //权限被允许
                permissionFlag = true
            }
        }
    }

    @SuppressLint("WrongConstant")
    private fun setPopWindow() {
        // Inflated once per activity; the handler looks up numTV, progress_circular and content
        // inside this view on every tick.
        popview = LayoutInflater.from(this@VideoActivity).inflate(R.layout.layout_photo_dialog,null)
        mPopupWindow = PopupWindow(popview,ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT)
        mPopupWindow.isFocusable = true
        // The popup takes 60% of the display width, for example 648 px on a 1080 px wide screen.
        mPopupWindow.width = windowManager.defaultDisplay.width * 6 / 10
        mPopupWindow.softInputMode = PopupWindow.INPUT_METHOD_NEEDED
        mPopupWindow.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
        // With touch and outside touch disabled, the user cannot close the popup; only the handler
        // or onDestroy dismisses it.
        mPopupWindow.isTouchable = false
        mPopupWindow.isOutsideTouchable = false
        mPopupWindow.animationStyle = R.style.PopAnimation
        // Restores full background opacity whenever the popup closes, whatever closed it.
        mPopupWindow.setOnDismissListener {
            bgAlpha(1f)
        }

        if (mPopupWindow.isShowing) {
            mPopupWindow.dismiss()
        }
    }

}
