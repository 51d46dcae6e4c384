/*
 * Writes files under Robolectric's external storage directory, opens the home screen with a
 * backend token, and taps its scan buttons. It then checks the scan's progress popup and result
 * dialog, the list contents, the rows that open VipActivity, the previews, and the exports. home
 * grants all-files access through the AppOps shadow before launching, and one test later revokes
 * it to check the refusal path. The helpers drain started intents and idle the main looper so that
 * starts posted by clicks are seen. They also lay lists out so that any row position has a view to
 * click.
 */
package com.belvenor.ltjlh.file

import android.app.Activity
import android.app.AppOpsManager
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.os.Environment
import android.os.Looper
import android.os.Process
import android.os.SystemClock
import android.provider.MediaStore
import android.provider.Settings
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.RecyclerView
import com.belvenor.ltjlh.R
import com.belvenor.ltjlh.TestBackend
import com.belvenor.ltjlh.bean.FileInfo
import com.belvenor.ltjlh.launch
import com.belvenor.ltjlh.nextScreen
import com.belvenor.ltjlh.ui.activity.PlayVideoActivity
import com.belvenor.ltjlh.ui.activity.VipActivity
import com.belvenor.ltjlh.ui.activity.file.*
import com.belvenor.ltjlh.ui.activity.home.HomeActivity
import com.belvenor.ltjlh.ui.view.WaterMarkUtil
import com.belvenor.ltjlh.utils.FileUtil
import com.belvenor.ltjlh.utils.SaveUtil
import com.belvenor.ltjlh.visibleTexts
import com.belvenor.ltjlh.waitUntil
import com.google.gson.Gson
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import java.awt.image.BufferedImage
import java.io.File
import java.nio.file.Files
import java.time.Duration
import javax.imageio.ImageIO

/** Photo, video and document scans from the home screen's buttons, their previews and exports. */
@RunWith(RobolectricTestRunner::class)
class FileRecoveryTest {
    private val server = TestBackend.server
    private val app = RuntimeEnvironment.getApplication()
    private val root = Environment.getExternalStorageDirectory()

    /**
     * Writes size zero bytes, creating parent folders, with 2000 bytes by default. The photo test
     * writes a 100-byte jpg that the scan does not count.
     */
    private fun file(path: String, size: Int = 2000) = File(root, path).apply { parentFile!!.mkdirs(); writeBytes(ByteArray(size)) }

    /**
     * A real 8x8 PNG, padded with 1100 extra bytes, so the file decodes as an image and is larger
     * than that 100-byte file.
     */
    private fun png(path: String) = File(root, path).apply {
        parentFile!!.mkdirs()
        ImageIO.write(BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", this)
        appendBytes(ByteArray(1100))
    }

    /**
     * Sets the all-files-access app op for this package: MODE_ALLOWED before each home, and
     * MODE_IGNORED to reach the refusal path.
     */
    private fun storage(mode: Int) = shadowOf(app.getSystemService(AppOpsManager::class.java))
        .setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, Process.myUid(), app.packageName, mode)

    /**
     * Each poll drains every queued start, so the count accumulates across polls. The wait ends
     * only when exactly two starts have been drained and SaveUtil.member equals the expected
     * value, which shows that the user fetch has come back.
     */
    private fun home(mobile: String, member: Boolean = false): HomeActivity {
        storage(AppOpsManager.MODE_ALLOWED)
        SaveUtil.token = server.tokenFor(mobile)
        val home = launch<HomeActivity>(Intent(app, HomeActivity::class.java))
        var vipPushes = 0
        waitUntil("home to fetch the user") {
            while (shadowOf(home).nextStartedActivity != null) vipPushes++
            vipPushes == 2 && SaveUtil.member == member
        }
        return home
    }

    private fun <T : Activity> open(home: HomeActivity, button: Int): T {
        // Reset so that scanned() and the empty-case check see only the dialogs from the screen
        // opened here.
        ShadowAlertDialog.reset()
        home.findViewById<View>(button).performClick()
        return nextScreen(home)
    }

    /**
     * Idles the main looper so that a start posted by a click is recorded, then consumes the next
     * started intent, or returns null when nothing was started.
     */
    private fun opened(from: Activity): Intent? {
        shadowOf(Looper.getMainLooper()).idle()
        return shadowOf(from).nextStartedActivity
    }

    /**
     * Passes raw ints as measure specs. These carry zero mode bits and so are unspecified-size
     * specs, and the 20000 height lets every row of these lists be laid out.
     */
    private fun item(list: RecyclerView, i: Int): View {
        list.measure(1080, 20000)
        list.layout(0, 0, 1080, 20000)
        return list.findViewHolderForAdapterPosition(i)!!.itemView
    }

    /** a finger held on the view past the long-press time, then lifted */
    private fun longPress(view: View) {
        // Down and up share the same down time. Idling one second between them passes the
        // long-press timeout, so the long-press action runs before the up arrives.
        val down = SystemClock.uptimeMillis()
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 10f, 10f, 0))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 10f, 10f, 0))
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * While polling, appends the popup's numTV text whenever it differs from the last value
     * recorded, giving a sequence such as 90% then 100%. It stops once an alert dialog message
     * starts with the found-count prefix, and returns that message with the sequence.
     */
    private fun scanned(): Pair<String, List<String>> {
        val percents = mutableListOf<String>()
        var message = ""
        waitUntil("the scan's dialog") {
            shadowOf(app).latestPopupWindow?.takeIf { it.isShowing }?.contentView?.findViewById<TextView>(R.id.numTV)
                ?.text?.toString()?.let { if (percents.lastOrNull() != it) percents.add(it) }
            message = ShadowAlertDialog.getLatestAlertDialog()?.let { shadowOf(it).message.toString() } ?: ""
            message.startsWith("已为你扫描到")
        }
        return message to percents
    }

    /**
     * The "file" extra holds a Gson JSON array of FileInfo.
     */
    private fun files(intent: Intent): List<FileInfo> =
        Gson().fromJson(intent.getStringExtra("file"), Array<FileInfo>::class.java).toList()

    /**
     * Returns the text of the first content-frame child whose background is a WaterMarkBg, or null
     * when there is none.
     */
    private fun watermark(activity: Activity): String? {
        val content = activity.findViewById<ViewGroup>(android.R.id.content)
        return (0 until content.childCount).map { content.getChildAt(it).background }
            .filterIsInstance<WaterMarkUtil.WaterMarkBg>().firstOrNull()?.text
    }

    @Test
    fun photoScanFindsSourceImagesAndGuardsPaidOnes() {
        // The seven padded images in these two folders are the expected finds. The 100-byte jpg,
        // the txt and the image in the other folder are not counted.
        val qq = (0 until 4).map { png("Pictures/QQ/q$it.png") } + (4 until 7).map { png("tencent/QQ_Images/q$it.jpg") }
        file("tencent/MobileQQ/small.jpg", 100)
        file("Pictures/QQ/note.txt")
        png("Pictures/WeiXin/w.png")
        val home = home("13900060001")
        val photo = open<PhotoActivity>(home, R.id.home_bt5)
        assertEquals("已为你扫描到7张图片" to listOf("90%", "100%"), scanned())
        val list = photo.findViewById<RecyclerView>(R.id.imgList)
        assertEquals(7, list.adapter!!.itemCount)

        // For this non-member, the seventh row opens VipActivity instead of being selected, while
        // rows 0 to 5 can be picked.
        item(list, 6).performClick()
        assertEquals(VipActivity::class.java.name, opened(photo)!!.component!!.className)
        photo.findViewById<View>(R.id.download).performClick()
        assertEquals("请选择图片", ShadowToast.getTextOfLatestToast())
        (0 until 6).forEach { item(list, it).performClick() }
        photo.findViewById<View>(R.id.download).performClick()
        val copy = opened(photo)!!
        assertEquals(PhotoCopyActivity::class.java.name, copy.component!!.className)
        val picked = files(copy).map { it.filePath }
        // All six picked paths are distinct and come from the seven images created above.
        assertEquals(6, picked.toSet().size)
        assertTrue(qq.map { it.path }.containsAll(picked))
    }

    @Test
    fun photoScanOfEachSourceEmptyOrRefused() {
        png("Android/data/com.tencent.mm/MicroMsg/Download/w.png")
        png("DCIM/Camera/c.jpg")
        file("DCIM/Camera/c.mp4")
        val home = home("13900060002")
        // Each button is paired with the count its scan must report, and the list must hold the
        // same number of rows.
        for ((button, found) in listOf(R.id.home_bt6 to 1, R.id.home_bt7 to 1, R.id.home_bt8 to 2)) {
            val photo = open<PhotoActivity>(home, button)
            assertEquals("已为你扫描到${found}张图片", scanned().first)
            assertEquals(found, photo.findViewById<RecyclerView>(R.id.imgList).adapter!!.itemCount)
        }
        // bt5 finds nothing in this test's files, so it shows the empty view and no found-count
        // dialog.
        val empty = open<PhotoActivity>(home, R.id.home_bt5)
        waitUntil("the empty view") { empty.findViewById<View>(R.id.no_more).visibility == View.VISIBLE }
        assertTrue(visibleTexts(empty.window.decorView).contains("没有找到相关文件"))
        assertNull(ShadowAlertDialog.getLatestAlertDialog()?.takeIf { shadowOf(it).message.startsWith("已为") })

        // With access ignored, opening a scan only shows a toast and starts the system settings
        // page for all-files access.
        storage(AppOpsManager.MODE_IGNORED)
        val refused = open<PhotoActivity>(home, R.id.home_bt8)
        assertEquals("请打开存储权限", ShadowToast.getTextOfLatestToast())
        assertEquals(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, opened(refused)!!.action)
    }

    @Test
    fun photoPreviewShowsWatermarkAndExports() {
        val images = (0 until 7).map { png("Pictures/QQ/q$it.png") }
        val home = home("13900060003")
        val photo = open<PhotoActivity>(home, R.id.home_bt5)
        scanned()
        val list = photo.findViewById<RecyclerView>(R.id.imgList)
        // A long press on the locked seventh row opens nothing. Row 1 opens the preview, which
        // receives one FileInfo as JSON in its "file" extra.
        item(list, 6).performLongClick()
        assertNull(opened(photo))
        item(list, 1).performLongClick()
        val show = nextScreen<PhotoShowActivity>(photo)
        val shown = images.single { it.path == Gson().fromJson(show.intent.getStringExtra("file"), FileInfo::class.java).filePath }
        waitUntil("the image") { show.findViewById<ImageView>(R.id.img).drawable is BitmapDrawable }
        assertEquals("手机数据恢复", watermark(show))
        // Exporting from the preview copies exactly that file into Belvenor/Photo and opens a copy
        // screen with one entry.
        show.findViewById<View>(R.id.allTV).performClick()
        val copy = nextScreen<PhotoCopyActivity>(show)
        assertEquals(listOf(shown.name), File(root, "Belvenor/Photo").list()!!.toList())
        assertEquals(1, copy.findViewById<RecyclerView>(R.id.imgList).adapter!!.itemCount)
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun photoExportCopiesOnceSpendsAUseAndFillsGallery() {
        val mobile = "13900060004"
        // The account starts with two uses. Each export of a selection spends one, and at zero
        // SaveUtil.member turns false.
        server.setCountMember(mobile, 2)
        val images = (0 until 2).map { png("Pictures/QQ/q$it.png") }
        val home = home(mobile, member = true)
        val photo = open<PhotoActivity>(home, R.id.home_bt5)
        scanned()
        val list = photo.findViewById<RecyclerView>(R.id.imgList)
        item(list, 0).performClick()
        item(list, 1).performClick()
        photo.findViewById<View>(R.id.download).performClick()
        nextScreen<PhotoCopyActivity>(photo)
        waitUntil("a use spent") { server.remainNum(mobile) == 1 }
        // The second export of the same two images spends the last use, yet the export folder
        // holds each name only once.
        photo.findViewById<View>(R.id.download).performClick()
        val copy = nextScreen<PhotoCopyActivity>(photo)
        waitUntil("the last use spent") { server.remainNum(mobile) == 0 && !SaveUtil.member }
        assertEquals(images.map { it.name }.toSet(), File(root, "Belvenor/Photo").list()!!.toSet())
        val copies = copy.findViewById<RecyclerView>(R.id.imgList)
        assertEquals(2, copies.adapter!!.itemCount)

        // Export needs a selection. It then sends one media-scan broadcast for each copied file
        // under Belvenor/Photo.
        copy.findViewById<View>(R.id.downloadBt).performClick()
        assertEquals("请选择图片", ShadowToast.getTextOfLatestToast())
        item(copies, 0).performClick()
        item(copies, 1).performClick()
        copy.findViewById<View>(R.id.downloadBt).performClick()
        assertEquals("已导出到相册", ShadowToast.getTextOfLatestToast())
        val scanned = shadowOf(app).broadcastIntents.filter { it.action == Intent.ACTION_MEDIA_SCANNER_SCAN_FILE }
        assertEquals(images.map { File(root, "Belvenor/Photo/${it.name}").path }.toSet(), scanned.map { it.data!!.path }.toSet())

        (2 until 7).forEach { png("Pictures/QQ/q$it.png") }
        val next = open<PhotoActivity>(home, R.id.home_bt5)
        scanned()
        item(next.findViewById(R.id.imgList), 6).performClick()
        assertEquals(VipActivity::class.java.name, opened(next)!!.component!!.className)
    }

    @Test
    fun videoScanPlaysAndExports() {
        val videos = (0 until 7).map { file("DingTalk/v$it.mp4") }
        file("DingTalk/a.txt")
        png("DingTalk/p.png")
        file("Android/data/com.tencent.mm/MicroMsg/Video/w.mp4")
        file("tencent/MobileQQ/shortvideo/q.mkv")
        val home = home("13900060005")
        // bt4 reports 9, which is the seven mp4 files in the first folder plus the two video files
        // in the other folders; the txt and png are not counted.
        for ((button, found) in listOf(R.id.home_bt1 to 1, R.id.home_bt2 to 1, R.id.home_bt4 to 9)) {
            open<VideoActivity>(home, button)
            assertEquals("已为你扫描到${found}个视频", scanned().first)
        }
        // storage that ignores case: /Tencent is /tencent, scanned once
        file("tencent/MicroMsg/v.mp4")
        // bt1 reported 1 before. The new file brings it to 2, whereas reading the linked folder
        // twice would give 3.
        Files.createSymbolicLink(File(root, "Tencent").toPath(), File(root, "tencent").toPath())
        open<VideoActivity>(home, R.id.home_bt1)
        assertEquals("已为你扫描到2个视频", scanned().first)
        val video = open<VideoActivity>(home, R.id.home_bt3)
        assertEquals("已为你扫描到7个视频" to listOf("90%", "100%"), scanned())
        val list = video.findViewById<RecyclerView>(R.id.imgList)
        assertEquals(7, list.adapter!!.itemCount)
        item(list, 6).performClick()
        assertEquals(VipActivity::class.java.name, opened(video)!!.component!!.className)
        // As with photos, a long press on the locked row opens nothing, and row 0 plays its file,
        // whose path is passed as "url".
        item(list, 6).performLongClick()
        assertNull(opened(video))
        item(list, 0).performLongClick()
        val played = nextScreen<PlayVideoActivity>(video).intent.getStringExtra("url")
        assertTrue(videos.any { it.path == played })

        video.findViewById<View>(R.id.download).performClick()
        assertEquals("请选择视频", ShadowToast.getTextOfLatestToast())
        item(list, 0).performClick()
        // Each tap opens a copy screen. The first intent is consumed and the second is checked,
        // and the export folder still holds the file once.
        repeat(2) { video.findViewById<View>(R.id.download).performClick() }
        nextScreen<VideoCopyActivity>(video)
        val copy = nextScreen<VideoCopyActivity>(video)
        assertEquals(listOf(File(played!!).name), File(root, "Belvenor/Video").list()!!.toList())
        val copies = copy.findViewById<RecyclerView>(R.id.imgList)
        assertEquals(1, copies.adapter!!.itemCount)
        item(copies, 0).performClick()
        copy.findViewById<View>(R.id.downloadBt).performClick()
        assertEquals("已导出到相册", ShadowToast.getTextOfLatestToast())
        // A video export inserts one row into the external video MediaStore, named after the file,
        // rather than broadcasting a scan.
        val inserted = shadowOf(app.contentResolver).insertStatements.single().apply { assertEquals(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, uri) }
        assertEquals(File(played).name, inserted.contentValues.getAsString(MediaStore.Video.Media.DISPLAY_NAME))
    }

    @Test
    fun videoPreviewLoadsFileWithWatermark() {
        val video = FileUtil.getFileInfoFromFile(file("DCIM/Camera/v.mp4"))
        val show = launch<VideoShowActivity>(Intent(app, VideoShowActivity::class.java).putExtra("file", Gson().toJson(video)))
        waitUntil("the preview") { show.findViewById<ImageView>(R.id.img).drawable != null }
        assertEquals("手机数据恢复", watermark(show))
    }

    @Test
    fun documentsListExportOpenAndShare() {
        val docs = listOf("a.pdf", "b.docx", "c.xlsx", "d.txt").map { file("tencent/QQfile_recv/$it") }
        png("tencent/QQfile_recv/e.png")
        file("tencent/micromsg/download/w.doc")
        file("Sample/File/old.zip")
        val home = home("13900060006")
        // Each document button is paired with the number of entries its list must show once
        // loaded.
        for ((button, found) in listOf(R.id.home_bt9 to 1, R.id.home_bt11 to 6, R.id.home_bt10 to 4)) {
            val screen = open<DocumentActivity>(home, button)
            val list = screen.findViewById<RecyclerView>(R.id.recycler)
            waitUntil("the documents") { list.adapter!!.itemCount > 0 }
            assertEquals(found, list.adapter!!.itemCount)
        }
        val doc = open<DocumentActivity>(home, R.id.home_bt10)
        val list = doc.findViewById<RecyclerView>(R.id.recycler)
        waitUntil("the documents") { list.adapter!!.itemCount > 0 }
        val names = (0 until 4).map { item(list, it).findViewById<TextView>(R.id.tv_content).text.toString() }
        assertEquals(docs.map { it.name }.toSet(), names.toSet())
        item(list, 3).performClick()
        assertEquals(VipActivity::class.java.name, opened(doc)!!.component!!.className)
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
        // A long press on a document row starts a chooser intent.
        longPress(item(list, 0))
        assertEquals(Intent.ACTION_CHOOSER, opened(doc)!!.action)
        doc.findViewById<View>(R.id.export).performClick()
        assertEquals("请选择文件", ShadowToast.getTextOfLatestToast())
        (0 until 3).forEach { item(list, it).performClick() }
        // Export copies the three selected files into Sample/File next to the existing old.zip and
        // opens the copy screen listing them.
        doc.findViewById<View>(R.id.export).performClick()

        val copy = nextScreen<DocumentCopyActivity>(doc)
        assertEquals((names.take(3) + "old.zip").toSet(), File(root, "Sample/File").list()!!.toSet())
        assertTrue(visibleTexts(copy.window.decorView).containsAll(names.take(3)))
        val copies = copy.findViewById<RecyclerView>(R.id.recycler)
        item(copies, 0).performClick()
        // A tap on a copy starts a chooser wrapping an ACTION_VIEW intent whose URI ends with the
        // row's file name; a long press wraps ACTION_SEND instead.
        val view = opened(copy)!!.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_VIEW, view.action)
        assertEquals(item(copies, 0).findViewById<TextView>(R.id.tv_content).text, view.data!!.lastPathSegment)
        item(copies, 0).performLongClick()
        assertEquals(Intent.ACTION_SEND, opened(copy)!!.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.action)
        // The fourth entry on the copy screen opens VipActivity instead of a viewer.
        item(copies, 3).performClick()
        assertEquals(VipActivity::class.java.name, opened(copy)!!.component!!.className)
    }
}
