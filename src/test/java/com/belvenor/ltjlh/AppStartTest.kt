/*
 * Each test launches the manifest's launch activity against the shared test backend, waits for the
 * splash either to show a dialog or to start an activity, and checks which screen follows. The
 * second test depends on the consent accepted in its first launch still holding at the later
 * launches of the same test. It also depends on the splash reading SaveUtil.token at launch, which
 * decides between home and login.
 */
package com.belvenor.ltjlh

import android.app.AlertDialog
import com.belvenor.ltjlh.advertisement.SplashAdActivity
import com.belvenor.ltjlh.ui.activity.home.HomeActivity
import com.belvenor.ltjlh.ui.activity.login.LoginActivity
import com.belvenor.ltjlh.utils.SaveUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

/** The app's start from the launcher: privacy consent, then the login or the home screen. */
@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    private val server = TestBackend.server

    /**
     * Returns null when the splash moved on without showing a dialog. getLatestAlertDialog reports
     * the most recent dialog of the whole test, so a dialog from an earlier launch is returned
     * unless ShadowAlertDialog is reset first.
     */
    private fun splashDialog(splash: SplashAdActivity): AlertDialog? {
        waitUntil("the splash to move on") {
            ShadowAlertDialog.getLatestAlertDialog() != null || shadowOf(splash).peekNextStartedActivity() != null
        }
        return ShadowAlertDialog.getLatestAlertDialog()
    }

    @Test
    fun firstStartAsksConsentThenOpensLogin() {
        val splash = launchApp<SplashAdActivity>()
        printScreen(splash)
        val dialog = splashDialog(splash)!!
        val message = shadowOf(dialog).message.toString()
        println("[consent dialog] ${shadowOf(dialog).title} | $message")
        assertTrue(message.contains("隐私政策"))
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        val login = nextScreen<LoginActivity>(splash)
        printScreen(login)
        assertTrue(visibleTexts(login.window.decorView).contains("获取验证码"))
        assertTrue(splash.isFinishing)
    }

    @Test
    fun consentIsKeptAndATokenOpensHome() {
        val first = launchApp<SplashAdActivity>()
        splashDialog(first)!!.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        nextScreen<LoginActivity>(first)
        // Reset so that splashDialog on the next launch sees only that launch's dialogs; otherwise
        // the first launch's consent dialog would make the null check fail.
        ShadowAlertDialog.reset()
        val withoutToken = launchApp<SplashAdActivity>()
        assertEquals(null, splashDialog(withoutToken))
        assertEquals(LoginActivity::class.java.name, shadowOf(withoutToken).nextStartedActivity.component!!.className)

        // A token issued by the backend for this number, which the splash is expected to treat as
        // logged in.
        SaveUtil.token = server.tokenFor("13800000001")
        val withToken = launchApp<SplashAdActivity>()
        // Only waits for the splash to start something; its dialog result is not checked here.
        splashDialog(withToken)
        assertEquals(HomeActivity::class.java.name, shadowOf(withToken).nextStartedActivity.component!!.className)
    }
}
