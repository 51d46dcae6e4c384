package com.belvenor.ltjlh

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import backend.BackendServer
import com.belvenor.ltjlh.utils.OkHttpUtils
import okhttp3.OkHttpClient
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** The backend stand-in, started once on a free port; the app is pointed at it before ApiConfig loads. */
object TestBackend {
    /**
     * Port 0 lets the system pick a free port. The object starts once, on its first use, so test
     * classes touch it in a field initializer.
     */
    val server: BackendServer = BackendServer(0).apply {
        start()
        System.setProperty("ltjlh.api.url", baseUrl())
    }
}

/** Lets the main looper run (and time pass) until the backend's answers have reached the screen. */
fun waitUntil(what: String, condition: () -> Boolean) {
    // Ten-second cap. Each pass advances looper time by 50 ms so delayed posts run, then sleeps 10
    // real ms so OkHttp's threads can answer.
    val end = System.currentTimeMillis() + 10_000
    while (true) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        if (condition()) return
        if (System.currentTimeMillis() > end) throw AssertionError("timed out waiting for $what")
        Thread.sleep(10)
    }
}

/** Waits until every request to the backend is answered and its answer has reached the screen. */
fun settle() {
    // Reads the private field "client" by reflection, so renaming that field breaks every test
    // that settles.
    val client = OkHttpUtils::class.java.getDeclaredField("client").apply { isAccessible = true }
        .get(OkHttpUtils.getInstance()) as OkHttpClient
    // Both conditions are needed: a call that has just finished may still have its callback queued
    // on the main looper.
    waitUntil("the backend's answers") { client.dispatcher.runningCallsCount() == 0 && shadowOf(Looper.getMainLooper()).isIdle }
}

/** Starts the activity an intent names, as Android would. */
fun <T : Activity> launch(intent: Intent): T {
    @Suppress("UNCHECKED_CAST")
    val cls = Class.forName(intent.component!!.className) as Class<T>
    return Robolectric.buildActivity(cls, intent).setup().get()
}

/** The app's own start: the launcher intent of the manifest. */
fun <T : Activity> launchApp(): T {
    val app = RuntimeEnvironment.getApplication()
    return launch(app.packageManager.getLaunchIntentForPackage(app.packageName)!!)
}

/** The next screen the activity opened, started for real. */
fun <T : Activity> nextScreen(from: Activity): T {
    // Idle first so starts posted to the main looper are recorded. nextStartedActivity consumes
    // the intent, so each call yields the next one.
    shadowOf(Looper.getMainLooper()).idle()
    return launch(shadowOf(from).nextStartedActivity ?: throw AssertionError("${from.javaClass.simpleName} opened nothing"))
}

/** The texts a user sees on a screen. */
fun visibleTexts(view: View): List<String> = when {
    // A hidden ViewGroup yields nothing, even if its children are marked visible.
    view.visibility != View.VISIBLE -> emptyList()
    view is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
    view is ViewGroup -> (0 until view.childCount).flatMap { visibleTexts(view.getChildAt(it)) }
    else -> emptyList()
}

fun printScreen(activity: Activity) {
    println("[${activity.javaClass.simpleName}] " + visibleTexts(activity.window.decorView).joinToString(" | "))
}
