/*
 * Exercises VipActivity end to end against the shared backend server, whose public non-final
 * fields act as switches for the settings and payment answers it returns. Each test sets those
 * switches and opens the page with its own mobile number, so the orders the server records can be
 * told apart per test. It then taps views and reads the popup, toasts and started intents, and
 * checks the recorded orders. save and restore snapshot every switch before each test and write it
 * back afterwards, so a switch set in one test does not leak into the next. open returns only
 * after settle has seen every request finish.
 */
package com.belvenor.ltjlh

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.View.MeasureSpec
import android.widget.EditText
import android.widget.PopupWindow
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import backend.BackendServer
import com.belvenor.ltjlh.ui.activity.VipActivity
import com.belvenor.ltjlh.ui.activity.agreement.VipAgreementActivity
import com.belvenor.ltjlh.ui.activity.agreement.VipExchangeCodeActivity
import com.belvenor.ltjlh.ui.activity.home.HomeActivity
import com.belvenor.ltjlh.ui.activity.login.LoginActivity
import com.belvenor.ltjlh.utils.SaveUtil
import com.hyphenate.chat.ChatClient
import com.hyphenate.helpdesk.callback.Callback
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast
import java.lang.reflect.Modifier

/** The VIP page: plans and settings, the payment popup and other pay flows, exchange code, tourist and back. */
@RunWith(RobolectricTestRunner::class)
@Config(instrumentedPackages = ["com.tencent.mm.opensdk"])
class VipActivityTest {
    private val server = TestBackend.server
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Reflection over the public fields of BackendServer that are not final; these are the
     * switches the tests assign, such as headId, payStatus or hasChannel.
     */
    private val settings = BackendServer::class.java.fields.filter { !Modifier.isFinal(it.modifiers) }
    private var saved: List<Any?> = emptyList()

    /**
     * Reads each switch before the test. restore writes the values back field by field, because
     * zip pairs each field with the value that was read from it.
     */
    @Before fun save() { saved = settings.map { it.get(server) } }
    @After fun restore() = settings.zip(saved).forEach { (f, v) -> f.set(server, v) }

    /**
     * login = true adds the "login" extra. The tests below show that this makes walk mark the
     * account as a tourist and makes back log out, whereas without the extra, back only closes the
     * page.
     */
    private fun open(mobile: String, login: Boolean = false): VipActivity {
        SaveUtil.token = server.tokenFor(mobile)
        val intent = Intent(app, VipActivity::class.java)
        if (login) intent.putExtra("login", "login")
        // settle waits until no backend call is running and the main looper is idle, so the views
        // already hold the loaded plans and settings.
        return launch<VipActivity>(intent).also { settle() }
    }

    private fun tap(a: Activity, id: Int) = a.findViewById<View>(id).performClick()
    /**
     * Accepts an activity or a bare view, such as a popup's content view, so texts and shown work
     * for both.
     */
    private fun root(x: Any) = if (x is Activity) x.window.decorView else x as View
    private fun texts(x: Any, vararg ids: Int) = ids.map { root(x).findViewById<TextView>(it).text.toString() }
    private fun shown(x: Any, id: Int) = root(x).findViewById<View>(id).visibility == View.VISIBLE
    /**
     * The latest popup shown in the application. After another tap opens a new popup, this returns
     * the newer one.
     */
    private fun popup(): PopupWindow = shadowOf(app).latestPopupWindow
    private fun toast() = ShadowToast.getTextOfLatestToast()
    private fun orders(mobile: String) = server.orders().filter { it.mobile == mobile }
    /**
     * Consumes the next started intent, so a second call returns the following one, or null when
     * there is none.
     */
    private fun started(a: Activity) = shadowOf(a).nextStartedActivity?.component?.className

    /**
     * Lays the list out at 1000x4000 so that holders exist for the requested position.
     * findViewHolderForAdapterPosition returns null for a row that was not laid out, and the !!
     * then fails.
     */
    private fun item(a: Activity, id: Int, i: Int): View {
        val r = a.findViewById<RecyclerView>(id)
        r.measure(MeasureSpec.makeMeasureSpec(1000, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(4000, MeasureSpec.EXACTLY))
        r.layout(0, 0, 1000, 4000)
        return r.findViewHolderForAdapterPosition(i)!!.itemView
    }

    /**
     * The visible texts of every row, in adapter order, flattened into one list.
     */
    private fun items(a: Activity, id: Int) =
        (0 until a.findViewById<RecyclerView>(id).adapter!!.itemCount).flatMap { visibleTexts(item(a, id, it)) }

    @Test
    fun pageShowsPlansAndSettingsAndSelectsPrice() {
        val vip = open("13970000001")
        assertTrue(shown(vip, R.id.primary) && !shown(vip, R.id.news))
        assertEquals(listOf("开通会员", "限时特惠，开通会员享全部功能", "先去逛逛", "￥30.00"),
            texts(vip, R.id.toolbar_vip, R.id.head_text, R.id.tv_walk, R.id.price))
        assertEquals(listOf("90天", "180天", "365天", "￥30", "￥58", "￥98", "￥60", "￥128", "￥298", "立省30.0元", "立省70.0元", "立省200.0元"),
            texts(vip, R.id.tvRemark1, R.id.tvRemark2, R.id.tvRemark3, R.id.tvPrice1, R.id.tvPrice2, R.id.tvPrice3,
                R.id.original1, R.id.original2, R.id.original3, R.id.tvContent1, R.id.tvContent2, R.id.tvContent3))
        assertTrue(shown(vip, R.id.linWalk) && shown(vip, R.id.head_text) && shown(vip, R.id.linCode) && shown(vip, R.id.lin_agreement))
        assertEquals(server.remarkContent, items(vip, R.id.rvRemark))
        assertEquals(listOf("会员标识", "保存下载", "高清剪辑", "专属客服", "免除广告", "悬浮提词", "口播提词", "无限台本"), items(vip, R.id.rvRights))
        // The per-day figures match price divided by days, rounded to two decimals: 30/90 = 0.333
        // gives 0.33, 58/180 = 0.322 gives 0.32, and 98/365 = 0.268 gives 0.27.
        assertEquals(listOf("90天", "0.33元/天", "￥30", "180天", "0.32元/天", "￥58", "365天", "0.27元/天", "￥98"), items(vip, R.id.rvPrice))
        // Selecting a plan shows its price with two decimals under the button and moves the
        // selected state from the first plan's view to the tapped one.
        tap(vip, R.id.lin_price2)
        assertEquals("￥58.00", texts(vip, R.id.price)[0])
        assertTrue(vip.findViewById<View>(R.id.lin_price2).isSelected && !vip.findViewById<View>(R.id.lin_price1).isSelected)
        tap(vip, R.id.lin_price3)
        assertEquals("￥98.00", texts(vip, R.id.price)[0])
    }

    @Test
    fun settingsHidePartsAndPickNewLayout() {
        // With these five switches at zero, the page uses the plain VIP title and hides the five
        // parts checked below.
        server.headId = 0; server.isTop = 0; server.visitId = 0; server.isExchange = 0; server.remarkId = 0
        val vip = open("13970000002")
        assertEquals("VIP", texts(vip, R.id.toolbar_vip)[0])
        listOf(R.id.head_text, R.id.linWalk, R.id.linCode, R.id.lin_agreement, R.id.lvRemarks).forEach { assertFalse(shown(vip, it)) }
        // isHead = 0 makes the next open use the new layout, with news shown and primary hidden.
        // The switches zeroed above stay in force, because restore runs only after the test.
        server.isHead = 0
        val neu = open("13970000002")
        assertTrue(shown(neu, R.id.news) && !shown(neu, R.id.primary))
        assertEquals(listOf("0.33元/天", "0.32元/天", "0.27元/天", "￥30", "￥58", "￥98", "￥60", "￥128", "￥298", "￥30.00"),
            texts(neu, R.id.newDay1, R.id.newDay2, R.id.newDay3, R.id.newPrice1, R.id.newPrice2, R.id.newPrice3,
                R.id.newOriginal1, R.id.newOriginal2, R.id.newOriginal3, R.id.newPrice))
        assertEquals(listOf("图片查找", "个性设置", "照片找回", "无限使用", "超清查看", "视频找回", "超快速度", "文件找回"), items(neu, R.id.rvRightNew))
        // Only the number of entries in the second rights list is checked.
        assertEquals(8, items(neu, R.id.rvRights2).size)
        tap(neu, R.id.newLinPrice3)
        assertEquals("￥98.00", texts(neu, R.id.newPrice)[0])
        assertTrue(neu.findViewById<View>(R.id.newLinPrice3).isSelected && !neu.findViewById<View>(R.id.newLinPrice1).isSelected)
        tap(neu, R.id.vip_agreement_new)
        assertTrue(visibleTexts(nextScreen<VipAgreementActivity>(neu).window.decorView).contains("会员协议"))
    }

    @Test
    fun payPopupSwitchesMethodsAndPaysUnpaid() {
        // The 5.00 discount shows only while Alipay is selected: 58 - 5 = 53 with Alipay, and the
        // full 58 with the original-price row hidden once WeChat is picked.
        server.discount = "5.00"
        val mobile = "13970000003"
        val vip = open(mobile)
        tap(vip, R.id.lin_price2)
        tap(vip, R.id.btn_purchase)
        val pop = popup().contentView
        assertEquals(listOf("180天会员", "53", "¥58", "立减5.00元", "支付宝支付：53元"),
            texts(pop, R.id.op_time, R.id.op_price, R.id.op_original_price, R.id.op_pay_reduction, R.id.op_button))
        // Alipay is preselected when both methods are offered.
        assertTrue(shown(pop, R.id.op_weChat_payment_item) && shown(pop, R.id.op_aliPay_item) && pop.findViewById<View>(R.id.op_aliPay).isSelected)
        pop.findViewById<View>(R.id.op_weChat_payment_item).performClick()
        assertEquals(listOf("58", "微信支付：58元"), texts(pop, R.id.op_price, R.id.op_button))
        assertFalse(shown(pop, R.id.op_original_price_lin))
        pop.findViewById<View>(R.id.op_aliPay_item).performClick()
        assertEquals(listOf("53", "支付宝支付：53元"), texts(pop, R.id.op_price, R.id.op_button))
        pop.findViewById<View>(R.id.op_pay_close).performClick()
        assertFalse(popup().isShowing)

        // Tapping a plan row opens the popup for that plan directly, here the 90-day plan at 30.
        item(vip, R.id.rvPrice, 0).performClick()
        val wx = popup()
        assertEquals("90天会员", texts(wx.contentView, R.id.op_time)[0])
        wx.contentView.findViewById<View>(R.id.op_weChat_payment_item).performClick()
        wx.contentView.findViewById<View>(R.id.op_button).performClick()
        // The WeChat payment must close the popup and record exactly one order with plan 10,
        // payType 1, merchantType primeval and amount 30.00, without a toast and without finishing
        // the page.
        settle()
        assertFalse(wx.isShowing)
        orders(mobile).single().run { assertEquals(listOf(10, 1, "primeval", "30.00"), listOf(levelId, payType, merchantType, amount)) }
        assertNull(toast())
        assertFalse(vip.isFinishing)

        // The button uses the still-selected 90-day plan. With Alipay preselected again, the
        // recorded amount is 30.00 - 5.00 = 25.00.
        tap(vip, R.id.btn_purchase)
        popup().contentView.findViewById<View>(R.id.op_button).performClick()
        // The Alipay result arrives asynchronously, so this waits for the toast rather than
        // calling settle. Even after the cancel toast, the page finishes.
        waitUntil("Alipay's answer") { toast() != null }
        assertEquals("用户取消支付", toast())
        orders(mobile).last().run { assertEquals(listOf(10, 2, "alipay", "25.00"), listOf(levelId, payType, merchantType, amount)) }
        assertTrue(vip.isFinishing)
    }

    @Test
    fun payPopupSandCashierAndMethodsOffered() {
        // With payAli = "sand", the Alipay button records its order under the requestPayItem path
        // with merchantType sand.
        server.payAli = "sand"
        val mobile = "13970000004"
        val vip = open(mobile)
        tap(vip, R.id.btn_purchase)
        popup().contentView.findViewById<View>(R.id.op_button).performClick()
        settle()
        val order = orders(mobile).single()
        assertEquals(listOf("requestPayItem", 2, "sand"), listOf(order.path, order.payType, order.merchantType))
        // Parses the JSON that PayUtil logs after "made for " and checks that it carries the
        // recorded order number and amount, plus the expected sign and accsplit_flag values.
        val json = JSONObject(ShadowLog.getLogsForTag("PayUtil").last().msg.substringAfter("made for "))
        assertEquals(listOf(order.orderNo, "30.00", "STANDIN", "NO"),
            listOf("mer_order_no", "order_amt", "sign", "accsplit_flag").map { json.getString(it) })

        // isPayAli = 0 hides Alipay, and the WeChat label shows the undiscounted 30.
        server.isPayAli = 0
        val wxOnly = open(mobile)
        tap(wxOnly, R.id.btn_purchase)
        assertFalse(shown(popup().contentView, R.id.op_aliPay_item))
        assertEquals("微信支付：30元", texts(popup().contentView, R.id.op_button)[0])

        // With both methods off, the button changes its text and a tap only shows a toast; the
        // order count stays at the single sand order.
        server.isPayWx = 0
        val none = open(mobile)
        tap(none, R.id.btn_purchase)
        val pop = popup().contentView
        assertFalse(shown(pop, R.id.op_aliPay_item) || shown(pop, R.id.op_weChat_payment_item))
        assertEquals("暂停支付业务", texts(pop, R.id.op_button)[0])
        pop.findViewById<View>(R.id.op_button).performClick()
        settle()
        assertEquals("已暂停支付业务", toast())
        assertEquals(1, orders(mobile).size)
    }

    @Test
    fun otherPayVersionFollowsChannelPayStatus() {
        // payVersion = 1 selects the flow where payStatus decides the channel. The loop alternates
        // between the purchase button and the second plan row.
        server.payVersion = 1; server.isPayAli = 0
        val mobile = "13970000005"
        val vip = open(mobile)
        // Each pass must add one order, whose merchantType equals the status. The first two
        // statuses go to requestOrder and the rest to requestPayItem. Pass 0 uses the default plan
        // 10. Every later pass expects plan 11, because tapping row 1 at i = 1 also leaves that
        // plan selected for the button.
        listOf("primeval", "alipay", "sandH5", "reapal", "sxy", "sand").forEachIndexed { i, status ->
            server.payStatus = status
            if (i % 2 == 0) tap(vip, R.id.btn_purchase) else item(vip, R.id.rvPrice, 1).performClick()
            settle()
            val o = orders(mobile).last()
            assertEquals(listOf(i + 1, if (i < 2) "requestOrder" else "requestPayItem", status, if (i == 0) 10 else 11),
                listOf(orders(mobile).size, o.path, o.merchantType, o.levelId))
        }
        // payStatus "false", a missing channel and an empty channel each only show the same toast.
        // No order is added, so the count stays at six and the page stays open.
        server.payStatus = "false"
        tap(vip, R.id.btn_purchase)
        settle()
        assertEquals("暂停会员充值业务！", toast())
        // Cleared between cases so that each toast check sees only the toast from its own tap.
        ShadowToast.reset()
        server.hasChannel = false
        item(vip, R.id.rvPrice, 1).performClick()
        settle()
        assertEquals("暂停会员充值业务！", toast())
        ShadowToast.reset()
        server.hasChannel = true
        server.emptyChannel = true
        tap(vip, R.id.btn_purchase)
        settle()
        assertEquals("暂停会员充值业务！", toast())
        assertEquals(6, orders(mobile).size)
        assertFalse(vip.isFinishing)
    }

    @Test
    fun exchangeCodeIsRefusedAndLinksOpen() {
        val mobile = "13970000006"
        val vip = open(mobile)
        // An empty field shows a toast without any request being sent.
        tap(vip, R.id.btExchange)
        assertEquals("请输入兑换码", toast())
        // The code is entered with surrounding spaces; the server refuses it, so memberTime stays
        // null.
        vip.findViewById<EditText>(R.id.exchange_code).setText(" VIP2024 ")
        tap(vip, R.id.btExchange)
        settle()
        assertEquals("兑换码无效", toast())
        assertNull(server.account(mobile)!!.memberTime)
        tap(vip, R.id.exchange_code_text)
        assertTrue(visibleTexts(nextScreen<VipExchangeCodeActivity>(vip).window.decorView).contains("兑换码"))
        tap(vip, R.id.vip_agreement)
        assertTrue(visibleTexts(nextScreen<VipAgreementActivity>(vip).window.decorView).contains("会员协议"))
    }

    @Test
    fun walkMakesTouristAfterLoginElseGoesHome() {
        // After login, walk sets the server's tourist flag to 1. Opened without login, the flag
        // stays 0. Both cases start home and finish.
        val afterLogin = open("13970000007", login = true)
        tap(afterLogin, R.id.tv_walk)
        settle()
        assertEquals(1, server.isTourist("13970000007"))
        assertEquals(HomeActivity::class.java.name, started(afterLogin))
        assertTrue(afterLogin.isFinishing)
        val fromMine = open("13970000008")
        tap(fromMine, R.id.tv_walk)
        settle()
        assertEquals(0, server.isTourist("13970000008"))
        assertEquals(HomeActivity::class.java.name, started(fromMine))
        assertTrue(fromMine.isFinishing)
    }

    @Test
    fun backAfterLoginLogsOutElseCloses() {
        // A callback that does nothing: the login and logout only need to have happened for
        // isLoggedInBefore to be checked.
        val chat = object : Callback {
            override fun onSuccess() {}
            override fun onError(code: Int, error: String?) {}
            override fun onProgress(progress: Int, status: String?) {}
        }
        // Runs the same checks for the toolbar arrow and for system back. Each pass logs the chat
        // client in again, because the previous pass logged it out.
        listOf<(Activity) -> Unit>({ tap(it, R.id.toolbar_left_image_back) }, { it.onBackPressed() }).forEach { back ->
            ChatClient.getInstance().login("hx1", "pw", chat)
            val vip = open("13970000009", login = true)
            back(vip)
            // Back after login clears the saved token, logs the chat client out and starts the
            // login screen.
            assertNull(SaveUtil.token)
            assertFalse(ChatClient.getInstance().isLoggedInBefore)
            assertEquals(LoginActivity::class.java.name, started(vip))
            assertTrue(vip.isFinishing)
        }
        ChatClient.getInstance().login("hx1", "pw", chat)
        val fromMine = open("13970000010")
        fromMine.onBackPressed()
        // Without the login extra, back only finishes: the token and the chat login are kept and
        // nothing is started.
        assertTrue(fromMine.isFinishing && SaveUtil.token != null && ChatClient.getInstance().isLoggedInBefore)
        assertNull(started(fromMine))
        // Logs the chat client out so that this test leaves no login behind.
        ChatClient.getInstance().logout(false, null)
    }

    @Test
    fun testAlipayPaysFixedOrderUnpaid() {
        // A temporary default handler collects exceptions thrown on background threads, so a crash
        // on the payment thread fails the test. The old handler is put back in finally.
        val crashes = mutableListOf<Throwable>()
        val old = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler { _, e -> crashes += e }
        try {
            val a = launch<TestAlipayActivity>(Intent(app, TestAlipayActivity::class.java))
            // Polls until no live thread has a stack frame whose class name starts with
            // TestAlipayActivity's name, which also covers its nested and anonymous classes.
            waitUntil("the payment thread") {
                Thread.getAllStackTraces().keys.none { t -> t.stackTrace.any { it.className.startsWith(TestAlipayActivity::class.java.name) } }
            }
            // Runs what that thread posted to the main looper before checking that nothing crashed
            // and that the activity did not finish.
            shadowOf(Looper.getMainLooper()).idle()
            assertEquals(emptyList<Throwable>(), crashes)
            assertFalse(a.isFinishing)
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(old)
        }
    }
}
