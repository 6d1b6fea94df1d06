package cn.rongcloud.im

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import cn.rongcloud.im.ui.activity.MainActivity
import cn.rongcloud.im.walletserver.Wallet
import cn.rongcloud.im.walletserver.WalletServer
import io.rong.imlib.IMServer
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.BeforeClass
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.net.URI

/** The wallet stand-in server at api.base.url, one for the whole run (NetworkService reads the URL once). */
object TestServer {
    private var running: WalletServer? = null
    val server: WalletServer get() = running ?: start()

    private fun start() = WalletServer(URI(System.getProperty("api.base.url")).port).apply { start(); running = this }

    /** Runs [action] while the server is down, as when the network fails, then brings up a fresh one. */
    fun down(action: () -> Unit) {
        server.stop()
        try {
            action()
        } finally {
            start()
        }
    }
}

/** Runs the main looper until [done] holds, while the app's background threads finish. */
fun waitUntil(done: () -> Boolean) {
    repeat(500) {
        shadowOf(Looper.getMainLooper()).idle()
        if (done()) return
        Thread.sleep(20)
    }
    throw AssertionError("condition not reached")
}

/** Every TextView (buttons included) under [root]. */
fun textViews(root: View): List<TextView> = when (root) {
    is TextView -> listOf(root)
    is ViewGroup -> (0 until root.childCount).flatMap { textViews(root.getChildAt(it)) }
    else -> emptyList()
}

/** Clicks the view that shows [text], as a user taps a row or a tab built without an id. */
fun clickText(activity: Activity, text: String) {
    textViews(activity.window.decorView).first { it.text.toString() == text }.performClick()
}

fun texts(activity: Activity) = textViews(activity.window.decorView).map { it.text.toString() }

fun Activity.text(id: Int): String = findViewById<TextView>(id).text.toString()

fun Activity.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)

/** The screen this activity started last, checked to be [cls]. */
fun Activity.started(cls: Class<*>): Intent {
    waitUntil { shadowOf(this).peekNextStartedActivity() != null }
    return shadowOf(this).nextStartedActivity.also { assertEquals(cls.name, it.component!!.className) }
}

/** Taps [digits] on the pay dialog's keypad. */
fun Dialog.keypad(digits: String) = digits.forEach { d ->
    textViews(window!!.decorView).first { it.text.toString() == d.toString() }.performClick()
}

/** The Me tab of [main] once it shows the signed-in user. */
fun meTab(main: MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get()): MainActivity {
    clickText(main, "我的")
    waitUntil { main.findViewById<TextView?>(R.id.tv_name)?.text == "张三" }
    return main
}

/** Each case starts from the seeds of both stand-ins, signed in as u1 (IMManager reads im.user at start). */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    companion object {
        @BeforeClass @JvmStatic fun startServer() {
            TestServer.server
        }
    }

    val wallet: Wallet get() = TestServer.server.store

    @Before fun resetStandIns() {
        TestServer.server.reset()
        IMServer.reset()
    }
}
