/*
 * Lists image files found on external storage in a three-column grid and shows a timed progress
 * popup while the results come in. The "file" extra read in initData picks the scan: getData walks
 * fixed folders or the whole storage root, and the walkers DirAndroid, DirAll and dirOther append
 * matching files to imageData. Handler messages then move imageData into the adapter through
 * setData, record maxSize, and step the popup from message 2 through repeated 4s to 3. Scanning
 * starts only after the storage permission is granted in initView, which builds the popup first
 * because the handler and onDestroy use it.
 */
package com.belvenor.ltjlh.ui.activity.file

import android.annotation.SuppressLint
import android.content.DialogInterface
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
import com.belvenor.ltjlh.ui.activity.VipActivity
import com.belvenor.ltjlh.ui.adapter.ImgAdapter
import com.belvenor.ltjlh.utils.FileUtil
import com.belvenor.ltjlh.utils.SaveUtil
import com.belvenor.ltjlh.utils.click
import com.belvenor.ltjlh.utils.toast
import com.google.gson.Gson
import com.hjq.permissions.OnPermissionCallback
import com.hjq.permissions.Permission
import com.hjq.permissions.XXPermissions
import com.mumu.dialog.MMAlertDialog
import com.white.progressview.HorizontalProgressView

import java.io.File

import kotlinx.coroutines.launch

class PhotoActivity: BaseActivity() {
    private var fileType: String? = null
    /**
     * Shared result list that every walker and getImages append to; setData hands this same list
     * to the adapter, and its size becomes maxSize.
     */
    private val imageData = ArrayList<FileInfo>()
    /**
     * Holds the adapter's current list just before it is serialized and sent to PhotoCopyActivity.
     */
    private var imageTypeData = ArrayList<FileInfo>()
    private val FileList = ArrayList<FileInfo>()
    var wxOldPath = Environment.getExternalStorageDirectory().path + "/tencent/micromsg/download/"
    var wxPath = Environment.getExternalStorageDirectory().path + "/Android/data/com.tencent.mm/MicroMsg/Download"
    var qqOldPath = Environment.getExternalStorageDirectory().path + "/tencent/QQfile_recv"
    var qqPath = Environment.getExternalStorageDirectory().path + "/Android/data/com.tencent.mobileqq/Tencent/QQfile_recv"
    val sdpath = Environment.getExternalStorageDirectory().absolutePath
    private var imgAdapter = ImgAdapter()
    private lateinit var intents: Intent

    //显示得窗口
    private lateinit var mPopupWindow: PopupWindow

    /**
     * Image count captured by setData and DirAndroid; the handler derives the popup's percentages
     * and counts from it.
     */
    private var maxSize: Int = 0
    private var num: Int = -1
    private var qqNum: Int = -1
    private var wxNum: Int = -1
    private var imgNum: Int = -1
    private lateinit var popview: View

    /**
     * Countdown of remaining progress steps; each step adds 10 points to the shown percentage
     * until it reaches 100.
     */
    private var nums: Int = 0
    private var state: Int = 0
    private var PERMISSION_STATUS: Int = 0
    private var permissionFlag = true

    override fun onStart() {
        super.onStart()

    }


    /**
     * Pending handler messages are cleared first so that a delayed 3 or 4 cannot run after
     * destruction and reach the popup or views.
     */
    override fun onDestroy() {
        super.onDestroy()
        handler.removeCallbacksAndMessages(null)
        mPopupWindow.dismiss()
    }

    /**
     * The "file" extra selects the branch in getData and setData; a missing or unknown value makes
     * both do nothing.
     */
    override fun initData() {
        //file : allimg  img  wximg  qqimg
        if (intent != null) {

            fileType = intent.getStringExtra("file")

        }

    }

    override fun start() {


    }

    /**
     * Drives the scan result display on the main thread: 1 only shows data, 2 shows data and opens
     * the progress popup, 4 advances the progress, and 3 closes it with a summary dialog.
     */
    @SuppressLint("HandlerLeak")
    var handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)

            when (msg.what) {
                1 -> {

                    setData()
                }
                // Worked example with maxSize 1200: nums = 1200/500+1 = 3, so num = 100-30 = 70
                // and bfb = 1200*70/100 = 840; nums then drops to 2 before message 4 is queued.
                2 -> {
                    setData()
                    bgAlpha(0.5f)
                    mPopupWindow.showAtLocation(popview, Gravity.CENTER, 0, 0)
                    // Integer division: any count from 0 to 499 gives nums 1, so the first shown
                    // value is 90%.
                    nums = maxSize / 500 + 1
                    var num = 100 - (nums * 10)
                    var bfb = maxSize * num / 100
                    nums--
                    popview.findViewById<TextView>(R.id.numTV).text = "$num%"
                    popview.findViewById<HorizontalProgressView>(R.id.progress_circular).progress = num
                    popview.findViewById<TextView>(R.id.content).text = "已扫描到${bfb}张图片"
                    // Message 4 is posted 1.5 s later and repeats itself until the percentage
                    // reaches 100.
                    var message = Message()
                    message.what = 4
                    this.sendMessageDelayed(message, 1500)
                }
                // Final step: restores full background alpha, closes the popup and reports
                // imageData.size, which can differ from maxSize if the list grew after setData.
                3 -> {
                    bgAlpha(1.0f)
                    mPopupWindow.dismiss()
                    MMAlertDialog.showDialog(this@PhotoActivity, "提示", "已为你扫描到${imageData.size}张图片", null, "确定", false, null, DialogInterface.OnClickListener { dialog, which ->
                        dialog.dismiss()

                    })


                }
                // Continuing the example with maxSize 1200: nums 2 gives 80% and 960, nums 1 gives
                // 90% and 1080, and nums 0 gives 100%.
                4 -> {

                    var num = 100 - (nums * 10)
                    var bfb = maxSize * num / 100
                    popview.findViewById<TextView>(R.id.numTV).text = "$num%"
                    popview.findViewById<HorizontalProgressView>(R.id.progress_circular).progress = num

                    // At 100% a non-empty result shows the full count and queues message 3 after 2
                    // s; an empty result closes the popup at once and swaps the bottom bar for the
                    // no_more view.
                    if (num == 100) {
                        if (maxSize != 0) {
                            popview.findViewById<TextView>(R.id.content).text = "已扫描到${maxSize}张图片"
                            var message = Message()
                            message.what = 3
                            this.sendMessageDelayed(message, 2000)
                        } else {

                            bgAlpha(1.0f)
                            mPopupWindow.dismiss()
                            findViewById<LinearLayout>(R.id.bottomLin).visibility = View.GONE
                            findViewById<LinearLayout>(R.id.no_more).visibility = View.VISIBLE
                        }
                    } else {
                        // Decrement before re-posting so that the next message 4 shows 10 points
                        // more than this one.
                        nums--
                        popview.findViewById<TextView>(R.id.content).text = "已扫描到${bfb}张图片"
                        var message = Message()
                        message.what = 4
                        this.sendMessageDelayed(message, 1500)
                    }

                }
            }

        }
    }


    /**
     * Order matters: the list and its listeners are set up and setPopWindow runs before the
     * permission request, because the scan can post handler messages that show the popup.
     */
    override fun initView() {
        setTop("图片选择")
        findViewById<Toolbar>(R.id.toolbar).setBackgroundColor(ContextCompat.getColor(this, R.color.toolbar_color))


        findViewById<RecyclerView>(R.id.imgList).layoutManager = GridLayoutManager(this, 3)
        findViewById<RecyclerView>(R.id.imgList).adapter = imgAdapter
        imgAdapter.member = SaveUtil.member

        // Items at position 6 and beyond open VipActivity for non-members; the first six react to
        // a tap with no action here.
        imgAdapter.setOnItemClickListener(object : ImgAdapter.OnItemClickListener {
            override fun onItemClick(pos: Int, item: FileInfo, data: Boolean) {
                if (pos >= 6) {
                    if (!SaveUtil.member) {
                        var intents = Intent(this@PhotoActivity, VipActivity::class.java)
                        startActivity(intents)
                    }
                }
            }
        })


        // A long press previews the item in PhotoShowActivity as JSON; non-members get nothing for
        // positions 6 and up, and position 0 also sends "type" set to false.
        imgAdapter.setLongItemClickListener(object : ImgAdapter.LongItemClickListener {
            override fun onItemLongClick(pos: Int, item: FileInfo) {
                if (pos >= 6) {
                    if (!SaveUtil.member) {
                        return
                    }
                }
                intents = Intent(this@PhotoActivity, PhotoShowActivity::class.java)
                if (pos == 0) {
                    intents.putExtra("type", false)
                }

                intents.putExtra("file", Gson().toJson(item))
                startActivity(intents)
            }
        })
        // Sends the adapter's whole current list as JSON to PhotoCopyActivity; an empty list only
        // shows a toast.
        click(findViewById<ImageView>(R.id.download)) {
            if (imgAdapter.list.size > 0) {
                imageTypeData = imgAdapter.list
                intents = Intent(this@PhotoActivity, PhotoCopyActivity::class.java)
                intents.putExtra("file", Gson().toJson(imageTypeData))
                startActivity(intents)
            } else {
                toast(this@PhotoActivity, "请选择图片")
            }
        }
        setPopWindow()

        // Scanning starts only when every requested permission is granted: a loading indicator is
        // shown and PhotoScanTask runs as a coroutine tied to this activity's lifecycle, so it
        // stops when the activity is destroyed.
        XXPermissions.with(this)
            .permission(Permission.MANAGE_EXTERNAL_STORAGE)

            .request(object : OnPermissionCallback {
                override fun onGranted(permissions: MutableList<String>, all: Boolean) {
                    if (all) {

                        showLoading("正在加载中")
                        lifecycleScope.launch(block = PhotoScanTask(this@PhotoActivity))
                    }
                }
                // When the denial is permanent, the permission settings page is also opened;
                // otherwise only the toast is shown.
                override fun onDenied(permissions: MutableList<String>, never: Boolean) {
                    if (never) {
                        toast(this@PhotoActivity, "请打开存储权限")
                        XXPermissions.startPermissionActivity(this@PhotoActivity, permissions)
                    } else {
                        toast(this@PhotoActivity, "请打开存储权限")
                    }
                }
            })
    }

    /**
     * Walks the folders that match fileType, adding results to imageData without clearing it
     * first. The "allimg" case starts at the storage root through dirOther. The other cases walk a
     * fixed list of folders with DirAndroid, and a folder that does not exist returns at once.
     */
    suspend fun getData() {
        //        allimg  img  wximg  qqimg

        when (fileType) {
            "allimg" -> {
                val sdpath = Environment.getExternalStorageDirectory().absolutePath
                dirOther(File(sdpath))
            }
            "img" -> {
                var sdpath = Environment.getExternalStorageDirectory().path + "/DCIM/Camera"
                var sdpath1 = Environment.getExternalStorageDirectory().path + "/Pictures"
                var sdpath2 = Environment.getExternalStorageDirectory().path + "/Photo"
                var sdpath3 = Environment.getExternalStorageDirectory().path + "/image"
                var sdpath4 = Environment.getExternalStorageDirectory().path + "/Android/data/com.afa.recovery"
                DirAndroid(File(sdpath))
                DirAndroid(File(sdpath1))
                DirAndroid(File(sdpath2))
                DirAndroid(File(sdpath3))
                DirAndroid(File(sdpath4))
            }
            "qqimg" -> {
                var sdpath = Environment.getExternalStorageDirectory().path + "/Android/data/com.tencent.mobileqq/Tencent"
                var sdpath1 = Environment.getExternalStorageDirectory().path + "/Pictures/QQ"
                var sdpath2 = Environment.getExternalStorageDirectory().path + "/tencent/MobileQQ"
                var sdpath3 = Environment.getExternalStorageDirectory().path + "/tencent/QQ_Images"
                DirAndroid(File(sdpath))
                DirAndroid(File(sdpath1))
                DirAndroid(File(sdpath2))
                DirAndroid(File(sdpath3))
            }
            "wximg" -> {
                var sdpath = Environment.getExternalStorageDirectory().path + "/Android/data/com.tencent.mm/MicroMsg"
                var sdpath1 = Environment.getExternalStorageDirectory().path + "/Pictures/WeiXin"
                var sdpath2 = Environment.getExternalStorageDirectory().path + "/tencent/MicroMsg"
                DirAndroid(File(sdpath))
                DirAndroid(File(sdpath1))
                DirAndroid(File(sdpath2))
            }
        }
    }

    /**
     * All four known types do the same thing: show imageData in the adapter and hide the loader.
     * maxSize is set for any type, even one that matches no branch.
     */
    fun setData() {


        when (fileType) {
            "allimg" -> {
                imgAdapter.list = imageData
                imgAdapter.setBoolean(true)
                hideLoading()
            }
            "img" -> {
                imgAdapter.list = imageData
                imgAdapter.setBoolean(true)
                hideLoading()
            }
            "wximg" -> {
                imgAdapter.list = imageData
                imgAdapter.setBoolean(true)
                hideLoading()
            }
            "qqimg" -> {
                imgAdapter.list = imageData
                imgAdapter.setBoolean(true)
                hideLoading()
            }
        }
        maxSize = imageData.size

    }


    @SuppressLint("WrongConstant")
    private fun setPopWindow() {
        popview = LayoutInflater.from(this).inflate(R.layout.layout_photo_dialog, null)

        mPopupWindow = PopupWindow(
            popview,
            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT
        )



        mPopupWindow.isFocusable = true

        // The width is 80% of the display width, for example 864 px on a display 1080 px wide,
        // while the height wraps its content.
        mPopupWindow.width = this.windowManager.defaultDisplay.width * 8 / 10
        // 软件盘弹出的时候可以扩大范围
        mPopupWindow.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED
        // This assignment replaces the value set on the line above, so only
        // SOFT_INPUT_ADJUST_RESIZE takes effect.
        mPopupWindow.softInputMode = (WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
        // The popup takes no touches, inside or outside, so the user cannot close it; only the
        // handler does.
        mPopupWindow.isTouchable = false
        mPopupWindow.isOutsideTouchable = false
        mPopupWindow.animationStyle = R.style.PopAnimation
        mPopupWindow.setOnDismissListener {
            bgAlpha(1.0f)
        }
        if (mPopupWindow.isShowing) {
            mPopupWindow.dismiss()
        }
    }

    override fun layoutId(): Int {
        return R.layout.activity_photo
    }

    /**
     * Reads the file path from the DATA column (projection[4]) of every MediaStore image, newest
     * modified first. External storage rows are added before internal ones, and only files whose
     * fileSize is above 1024 are kept.
     */
    fun getImages() {
        var projection = arrayOf(
            MediaStore.Images.ImageColumns.MIME_TYPE,
            MediaStore.Images.ImageColumns.SIZE,
            MediaStore.Images.ImageColumns.DATE_MODIFIED,
            MediaStore.Images.ImageColumns._ID,
            MediaStore.Images.ImageColumns.DATA,
            MediaStore.Images.ImageColumns.DISPLAY_NAME
        )

        var cursor1 = contentResolver.query(
            MediaStore.Images.Media.INTERNAL_CONTENT_URI,
            projection, null, null, MediaStore.Images.Media.DATE_MODIFIED + "  desc"
        )

        //        加载 image files
        var cursor = contentResolver.query(
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
            projection, null, null, MediaStore.Images.Media.DATE_MODIFIED + "  desc"
        )
        while (cursor!!.moveToNext()) {
            var find = cursor.getString(cursor.getColumnIndex(projection[4]))
            var fileInfo = FileUtil.getFileInfoFromFile(File(find))
            if (fileInfo.fileSize > 1024) {
                imageData.add(fileInfo)
            }
        }
        cursor.close()

        while (cursor1!!.moveToNext()) {
            var find = cursor1.getString(cursor1.getColumnIndex(projection[4]))
            var fileInfo = FileUtil.getFileInfoFromFile(File(find))
            if (fileInfo.fileSize > 1024) {
                imageData.add(fileInfo)
            }
        }
        cursor1.close()

    }

    /**
     * Recursive walk that skips any directory whose name ends in "Android". It rebuilds each path
     * from the parent: for example, "/sdcard" and "a.png" give "/sdcard/a.png", while a parent
     * that already ends in a separator gets no second one.
     */
    fun DirAll(dirFile: File) {
        if (!dirFile.exists()
        ) {

            return

        }

        val files = dirFile.listFiles() ?: return
        for (file in files) {

            if (file.isDirectory()) {
                if (file.name.endsWith("Android")) continue

                DirAll(file)

            } else {

                // Matching is by exact, case-sensitive suffix, so "IMG.JPG" is not picked up.
                if (file.name.endsWith(".jpg")
                    || file.name.endsWith(".jpeg")
                    || file.name.endsWith(".bmp")
                    || file.name.endsWith(".gif")
                    || file.name.endsWith(".png")
                    || file.name.endsWith(".ico")
                    || file.name.endsWith(".emf")
                    || file.name.endsWith(".tif")
                    || file.name.endsWith(".wmf")) {

                    if (dirFile.getPath()
                            .endsWith(File.separator)
                    ) {
                        var fileInfo = FileUtil.getFileInfoFromFile(File(dirFile.getPath() + file.name))
                        if (fileInfo.fileSize > (1024)) {
                            imageData.add(fileInfo)
                        }
                    } else {
                        var fileInfo =
                            FileUtil.getFileInfoFromFile(
                                File(
                                    dirFile.getPath() + File.separator + file.name
                                )
                            )
                        if (fileInfo.fileSize > (1024)) {
                            imageData.add(fileInfo)
                        }
                    }
                }

            }
        }

    }

    /**
     * Same recursive walk as DirAll but without the "Android" skip. Each call, nested ones
     * included, sets maxSize to the list size when it finishes, so the outermost call leaves the
     * final count.
     */
    fun DirAndroid(dirFile: File) {

        if (!dirFile.exists()) {

            return

        }
        val files = dirFile.listFiles() ?: return
        for (file in files) {

            if (file.isDirectory()) {

                DirAndroid(file)

            } else {

                if (file.name.endsWith(".jpg") || file.name.endsWith(".jpeg") || file.name.endsWith(".bmp") ||
                    file.name.endsWith(".gif") || file.name.endsWith(".png") || file.name.endsWith(".ico")
                    || file.name.endsWith(".emf") || file.name.endsWith(".tif") || file.name.endsWith(".wmf")
                ) {
                    if (dirFile.getPath().endsWith(File.separator)) {
                        var fileInfo = FileUtil.getFileInfoFromFile(File(dirFile.getPath() + file.name))
                        if (fileInfo.fileSize > (1024)) {
                            imageData.add(fileInfo)
                        }
                    } else {
                        var fileInfo =
                            FileUtil.getFileInfoFromFile(
                                File(
                                    dirFile.getPath() + File.separator + file.name
                                )
                            )
                        if (fileInfo.fileSize > (1024)) {
                            imageData.add(fileInfo)
                        }
                    }


                }

            }
        }
        maxSize = imageData.size
    }

    /**
     * Top-level walk used for "allimg": image files directly under dirFile are checked here, and
     * each subdirectory is passed to DirAndroid when the name test fails.
     */
    fun dirOther(dirFile: File) {

        if (!dirFile.exists()) {

            return

        }
        val files = dirFile.listFiles() ?: return
        for (file in files) {
            if (file.isDirectory()) {
                if (file.name.endsWith("/DCIM/Camera") && file.name.endsWith("/Pictures") && file.name.endsWith(
                        "Photo"
                    ) && file.name.endsWith("/image")
                ) {

                } else {
                    DirAndroid(file)
                }


            } else {

                if (file.name.endsWith(".jpg") || file.name.endsWith(".jpeg") || file.name.endsWith(".bmp") ||
                    file.name.endsWith(".gif") || file.name.endsWith(".png") || file.name.endsWith(".ico")
                    || file.name.endsWith(".emf") || file.name.endsWith(".tif") || file.name.endsWith(".wmf")
                ) {
                    if (dirFile.getPath().endsWith(File.separator)) {
                        var fileInfo = FileUtil.getFileInfoFromFile(File(dirFile.getPath() + file.name))
                        if (fileInfo.fileSize > (1024)) {
                            imageData.add(fileInfo)
                        }
                    } else {
                        var fileInfo =
                            FileUtil.getFileInfoFromFile(
                                File(
                                    dirFile.getPath() + File.separator + file.name
                                )
                            )
                        if (fileInfo.fileSize > (1024)) {

                            imageData.add(fileInfo)
                        }
                    }


                }
            }

        }
    }


    var dirAllStrArr = ArrayList<String>()






    /**
     * Handles only the request code equal to PERMISSION_STATUS and sets permissionFlag when the
     * checked grant results are all granted.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == PERMISSION_STATUS) {

            if (grantResults.size > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED && grantResults[2] == PackageManager.PERMISSION_GRANTED && grantResults[3] == PackageManager.PERMISSION_GRANTED && grantResults[4] == PackageManager.PERMISSION_GRANTED) {
                permissionFlag = true
            }
        }
    }


}
