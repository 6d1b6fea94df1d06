package cn.rongcloud.im

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import cn.rongcloud.im.walletserver.Wallet
import cn.rongcloud.im.walletserver.WalletServer
import io.rong.imlib.IMServer
import org.junit.Before
import org.junit.BeforeClass
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.net.URI

/** The wallet stand-in server at api.base.url, one for the whole run (NetworkService reads the URL once). */
object TestServer {
    val server: WalletServer by lazy { WalletServer(URI(System.getProperty("api.base.url")).port).apply { start() } }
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
