package com.belvenor.ltjlh

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.belvenor.ltjlh.advertisement.SplashAdActivity
import com.belvenor.ltjlh.chat.MyChatActivity
import com.belvenor.ltjlh.ui.activity.FeedbackActivity
import com.belvenor.ltjlh.ui.activity.VipActivity
import com.belvenor.ltjlh.ui.activity.agreement.ClauseActivity
import com.belvenor.ltjlh.ui.activity.agreement.PrivateActivity
import com.belvenor.ltjlh.ui.activity.engineer.EngineerListActivity
import com.belvenor.ltjlh.ui.activity.home.EditNameActivity
import com.belvenor.ltjlh.ui.activity.home.Home4Fragment
import com.belvenor.ltjlh.ui.activity.home.HomeActivity
import com.belvenor.ltjlh.ui.activity.home.InformationActivity
import com.belvenor.ltjlh.ui.activity.login.LoginActivity
import com.belvenor.ltjlh.ui.adapter.FeedbackAdapter
import com.belvenor.ltjlh.utils.SaveUtil
import com.hyphenate.chat.ChatClient
import com.hyphenate.helpdesk.callback.Callback
import com.hyphenate.helpdesk.easeui.UIProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import java.text.SimpleDateFormat
import java.time.Duration
import java.util.Base64
import java.util.Date
import java.util.Locale

/** Login, home, mine, information, feedback, logout and customer service, from the app's start against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class AccountTest {
    private val server = TestBackend.server

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()
    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()
    private fun Activity.text(id: Int) = window.decorView.text(id)
    private fun View.tap(id: Int) = findViewById<View>(id).performClick()
    private fun Activity.tap(id: Int) = window.decorView.tap(id)
    private fun sent(path: String) = server.requestedPaths().count { it == path }
    private fun toast() = ShadowToast.getTextOfLatestToast()
    private fun opened(from: Activity): String? = idle().let { shadowOf(from).nextStartedActivity?.component?.className }
    private fun dialog() = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
    private fun ymdhm(seconds: Long) = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(Date(seconds * 1000))
    private fun chatLogin() = ChatClient.getInstance().login("hx", "pw", object : Callback {
        override fun onSuccess() {}
        override fun onError(code: Int, error: String?) {}
        override fun onProgress(progress: Int, status: String?) {}
    })
    private fun <T : ActivityController<*>> T.back() = apply { pause().stop().restart().start().resume() }

    @Suppress("UNCHECKED_CAST")
    private fun <T : Activity> open(from: Activity): ActivityController<T> {
        idle()
        val intent = shadowOf(from).nextStartedActivity!!
        return Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<T>, intent).setup()
    }

    private fun <T : Activity> appStart(token: String?): ActivityController<T> {
        SaveUtil.setPrivate(false)
        SaveUtil.token = token
        val splash = launchApp<SplashAdActivity>()
        waitUntil("the splash to move on") { shadowOf(splash).peekNextStartedActivity() != null }
        return open(splash)
    }

    private fun home(mobile: String, block: (ActivityController<HomeActivity>, View) -> Unit) {
        server.statusNum = -1
        try {
            val home = appStart<HomeActivity>(server.tokenFor(mobile))
            val mine = home.get().supportFragmentManager.fragments.first { it is Home4Fragment }.requireView()
            waitUntil("the profile") { mine.text(R.id.tvName) == "昵称：${server.nameOf(mobile)}" }
            block(home, mine)
        } finally {
            server.statusNum = 1
        }
    }

    private fun smsLogin(mobile: String, code: String? = null): LoginActivity {
        val login = appStart<LoginActivity>(null).get()
        login.findViewById<EditText>(R.id.etPhone).setText(mobile)
        login.tap(R.id.tvValidation)
        waitUntil("the code") { server.lastCode(mobile) != null && login.text(R.id.tvValidation).startsWith("重发(") }
        login.findViewById<EditText>(R.id.etValidation).setText(code ?: server.lastCode(mobile))
        login.tap(R.id.selectLayout)
        login.tap(R.id.tvValidationLogin)
        return login
    }

    @Test
    fun smsLoginRefusesBadInput() {
        val m = "13900000501"
        val login = appStart<LoginActivity>(null).get()
        login.tap(R.id.tvUserRegister)
        assertEquals(ClauseActivity::class.java.name, opened(login))
        login.tap(R.id.tvPrivate)
        assertEquals(PrivateActivity::class.java.name, opened(login))
        val codes = sent("requestValidation")
        val logins = sent("requestLoginValidation")
        login.findViewById<EditText>(R.id.etPhone).setText("1390000050")
        login.tap(R.id.tvValidation)
        assertEquals("请输入正确的手机号", toast())
        login.tap(R.id.tvValidationLogin)
        assertEquals("请勾选协议", toast())
        val wrong = smsLogin(m, "1234567")
        waitUntil("the refusal") { toast() == "验证码输入错误" }
        assertEquals(codes + 1 to logins + 1, sent("requestValidation") to sent("requestLoginValidation"))
        assertEquals(0, server.loginNum(m))
        assertNull(SaveUtil.token)
        assertFalse(wrong.isFinishing)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30))
        assertTrue(wrong.text(R.id.tvValidation).startsWith("重发("))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31))
        assertEquals("获取验证码", wrong.text(R.id.tvValidation))
    }

    @Test
    fun smsLoginFollowsChannel() {
        val m = "13900000502"
        val first = smsLogin(m)
        waitUntil("the login") { first.isFinishing }
        idle()
        val vip = shadowOf(first).nextStartedActivity
        assertEquals(VipActivity::class.java.name, vip.component!!.className)
        assertEquals("login", vip.getStringExtra("login"))
        assertEquals(1, server.loginNum(m))
        assertTrue(SaveUtil.token!!.isNotEmpty())
        val again = smsLogin(m)
        waitUntil("the login") { again.isFinishing }
        assertEquals(HomeActivity::class.java.name, opened(again))
        ChatClient.getInstance().logout(false, null)
        server.channelStatus = -1
        try {
            val chat = smsLogin("13900000512")
            waitUntil("the login") { chat.isFinishing }
            assertEquals(HomeActivity::class.java.name, opened(chat))
            assertTrue(ChatClient.getInstance().isLoggedInBefore)
            server.loginHasUser = false
            val noUser = smsLogin("13900000513")
            waitUntil("the login") { SaveUtil.token != null }
            settle()
            assertFalse(noUser.isFinishing)
        } finally {
            server.channelStatus = 1
            server.loginHasUser = true
        }
        server.emptyChannel = true
        try {
            val empty = smsLogin("13900000514")
            waitUntil("the login") { empty.isFinishing }
            val home = open<HomeActivity>(empty).get()
            settle()
            val mine = home.supportFragmentManager.fragments.first { it is Home4Fragment }.requireView()
            assertEquals("意见反馈", mine.text(R.id.feedTV))
            assertNull(shadowOf(home).nextStartedActivity)
        } finally {
            server.emptyChannel = false
        }
    }

    @Test
    fun mineDropsAnswersAfterLeaving() {
        SaveUtil.token = server.tokenFor("13900000510")
        synchronized(server) { Robolectric.buildActivity(HomeActivity::class.java).setup().pause().stop().destroy() }
        settle()
    }

    @Test
    fun homeTabsAndMembershipCheck() {
        val m = "13900000503"
        val home = appStart<HomeActivity>(server.tokenFor(m))
        val a = home.get()
        val checks = mutableListOf<Intent>()
        waitUntil("the open and resume checks") { shadowOf(a).nextStartedActivity?.let { checks += it }; checks.size == 2 }
        checks.forEach { assertEquals(VipActivity::class.java.name to "login", it.component!!.className to it.getStringExtra("login")) }
        val pager = a.findViewById<ViewPager>(R.id.vp2_fragment)
        a.tap(R.id.tab_mine)
        assertEquals(1, pager.currentItem)
        assertEquals(View.GONE, a.findViewById<View>(R.id.toolbar).visibility)
        a.tap(R.id.tab_home)
        assertEquals(0, pager.currentItem)
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.toolbar).visibility)
        assertFalse(SaveUtil.member)
        server.setCountMember(m, 3)
        home.back()
        waitUntil("the membership") { SaveUtil.remainNum == 3 && shadowOf(a).peekNextStartedActivity() != null }
        assertEquals(VipActivity::class.java.name, opened(a))
        assertTrue(SaveUtil.member)
        assertEquals(7, SaveUtil.memberNum)
    }

    @Test
    fun mineShowsProfileAndOpensRows() = home("13900000504") { home, mine ->
        val a = home.get()
        waitUntil("the channel") { mine.text(R.id.feedTV) == "申诉退款" }
        assertEquals("升级VIP，享受更多专属特权", mine.text(R.id.tvTime))
        assertEquals("版本号:V1.0.0", mine.text(R.id.edition))
        val until = System.currentTimeMillis() / 1000 + 86400 * 30
        server.setMember("13900000504", until)
        server.isAudit = 1
        try {
            home.back()
            waitUntil("the member") { mine.text(R.id.tvTime) == ymdhm(until) && mine.text(R.id.feedTV) == "意见反馈" }
        } finally {
            server.isAudit = 0
        }
        server.setCountMember("13900000504", 4)
        home.back()
        waitUntil("the count") { mine.text(R.id.tvTime) == "还剩4次使用次数" }
        mapOf(
            R.id.go_vip to VipActivity::class, R.id.lvInformation to InformationActivity::class,
            R.id.img_mine_vip to VipActivity::class, R.id.img_mine_exit to InformationActivity::class,
            R.id.img_mine_feed to FeedbackActivity::class, R.id.img_mine_private to PrivateActivity::class,
            R.id.img_mine_register to ClauseActivity::class,
        ).forEach { (id, screen) ->
            mine.tap(id)
            assertEquals(screen.java.name, opened(a))
        }
    }

    @Test
    fun informationEditsName() = home("13900000505") { home, mine ->
        val m = "13900000505"
        val until = System.currentTimeMillis() / 1000 + 86400
        server.setMember(m, until)
        mine.tap(R.id.img_mine_exit)
        val info = open<InformationActivity>(home.get())
        val i = info.get()
        waitUntil("the information") { i.text(R.id.tvPhone) == m }
        assertEquals("用户ID：${server.account(m).id}", i.text(R.id.tvID))
        assertEquals(server.nameOf(m), i.text(R.id.tvName))
        assertEquals("会员有效期：${ymdhm(until)}", i.text(R.id.tvTime))
        i.tap(R.id.setName)
        val edit = open<EditNameActivity>(i).get()
        val name = edit.findViewById<EditText>(R.id.evName)
        waitUntil("the name") { name.text.toString() == server.nameOf(m) }
        val edits = sent("requestUserEdit")
        name.setText("")
        edit.tap(R.id.tvConfirm)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertFalse(edit.isFinishing)
        assertNull(toast())
        name.setText("小明")
        edit.tap(R.id.tvConfirm)
        waitUntil("the save") { edit.isFinishing }
        assertEquals("修改成功", toast())
        assertEquals("小明", server.nameOf(m))
        assertEquals(edits + 1, sent("requestUserEdit"))
        info.back()
        waitUntil("the new name") { i.text(R.id.tvName) == "小明" }
        i.tap(R.id.feedBack)
        assertEquals(FeedbackActivity::class.java.name, opened(i))
    }

    @Test
    fun feedbackPostsTextAndPicture() = home("13900000506") { home, mine ->
        mine.tap(R.id.img_mine_feed)
        val f = open<FeedbackActivity>(home.get()).get()
        assertEquals("申诉退款", f.findViewById<TextView>(R.id.toolbar_title).text.toString())
        f.tap(R.id.feedback_submit)
        assertEquals("请输入反馈内容", toast())
        val pictures = f.findViewById<RecyclerView>(R.id.feedback_pictures)
        val adapter = pictures.adapter as FeedbackAdapter
        var told = adapter.itemCount // the items the list was told of
        adapter.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onChanged() { told = adapter.itemCount }
            override fun onItemRangeInserted(positionStart: Int, itemCount: Int) { told += itemCount }
            override fun onItemRangeRemoved(positionStart: Int, itemCount: Int) { told -= itemCount }
        })
        val uris = (7..12).map { "content://media/images/$it" }
        uris.forEach { shadowOf(f.contentResolver).registerInputStream(Uri.parse(it), "picture $it".byteInputStream()) }
        fun pick(uri: String) {
            pictures.measure(1080, 1920)
            pictures.layout(0, 0, 1080, 1920)
            pictures.findViewHolderForAdapterPosition(adapter.getmPicture().size)!!.itemView.performClick()
            val pick = shadowOf(f).nextStartedActivityForResult.intent
            assertEquals(Intent.ACTION_GET_CONTENT, pick.action)
            shadowOf(f).receiveResult(pick, Activity.RESULT_OK, Intent().setData(Uri.parse(uri)))
            assertEquals(adapter.itemCount, told)
        }
        pick(uris[0])
        adapter.addDatas(uris.subList(1, 5).toMutableList())
        assertEquals(uris.take(5) to 6, adapter.getmPicture() to told)
        pick(uris[5])
        assertEquals(6, told)
        pictures.layout(0, 0, 1080, 1920)
        pictures.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.imageView2).performClick()
        assertEquals(6 to 6, adapter.itemCount to told)
        f.findViewById<EditText>(R.id.feedback_content).setText("照片找不到")
        f.tap(R.id.feedback_submit)
        waitUntil("the post") { f.isFinishing }
        assertEquals("提交成功", toast())
        val kept = server.feedbacks().single { it.mobile == "13900000506" }
        assertEquals("照片找不到", kept.content)
        assertEquals(uris.drop(1).map { Base64.getEncoder().encodeToString("picture $it".toByteArray()) }, kept.images)
    }

    @Test
    fun logoutAndCancelAccount() = home("13900000507") { home, mine ->
        val a = home.get()
        val m = "13900000507"
        chatLogin()
        mine.tap(R.id.img_mine_login)
        assertEquals("是否要退出当前账号？", shadowOf(dialog()).message)
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        assertEquals(LoginActivity::class.java.name, opened(a))
        assertNull(SaveUtil.token)
        assertFalse(ChatClient.getInstance().isLoggedInBefore)
        assertEquals("昵称：暂未登录", mine.text(R.id.tvName))
        ShadowAlertDialog.reset()
        mine.tap(R.id.logout)
        assertNull(ShadowAlertDialog.getLatestAlertDialog())
        SaveUtil.token = server.tokenFor(m)
        chatLogin()
        mine.tap(R.id.logout)
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        assertEquals(LoginActivity::class.java.name, opened(a))
        assertNull(SaveUtil.token)
        assertFalse(ChatClient.getInstance().isLoggedInBefore)
        SaveUtil.token = server.tokenFor(m)
        mine.tap(R.id.img_mine_selete)
        assertEquals("是否要注销当前账号？", shadowOf(dialog()).message)
        dialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        mine.tap(R.id.img_mine_selete)
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        waitUntil("the cancellation") { shadowOf(a).peekNextStartedActivity() != null }
        assertEquals(LoginActivity::class.java.name, opened(a))
        assertFalse(server.hasAccount(m))
        assertNull(SaveUtil.token)
    }

    @Test
    fun customerServiceNeedsChatLogin() = home("13900000508") { home, mine ->
        val a = home.get()
        ChatClient.getInstance().logout(false, null)
        UIProvider.getInstance().userProfileProvider = null
        mine.tap(R.id.img_mine_phone)
        assertNull(opened(a))
        assertNull(UIProvider.getInstance().userProfileProvider)
        chatLogin()
        mine.tap(R.id.img_mine_phone)
        assertTrue(UIProvider.getInstance().userProfileProvider != null)
        assertEquals("客服", open<MyChatActivity>(a).get().text(R.id.toolbar_title))
    }

    @Test
    fun engineerListOpensFromHome() = home("13900000509") { home, _ ->
        val a = home.get()
        a.tap(R.id.engineer)
        assertEquals("工程师", open<EngineerListActivity>(a).get().text(R.id.toolbar_title))
    }
}
