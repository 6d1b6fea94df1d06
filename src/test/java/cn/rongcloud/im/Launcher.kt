package cn.rongcloud.im

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import cn.rongcloud.im.ui.activity.MainActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * Starts the app as its users run it (README): the wallet stand-in server on api.base.url, then the host's
 * part, SealApp and the launcher MainActivity, signed in as the seeded user of -Dim.user (default u1).
 * Prints the texts of the first screen and writes a PNG of it.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
class Launcher {
    @Test fun start() {
        TestServer.server
        try {
            val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
            repeat(25) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(20) }
            val root = activity.window.decorView
            println("First screen (signed in as ${System.getProperty("im.user", "u1")}):")
            textViews(root).filter { it.isShown && it.text.isNotEmpty() }.forEach { println("  " + it.text) }
            val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
            root.draw(Canvas(bitmap))
            val png = File("target/start-screen.png").absoluteFile
            png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("Screen written to $png")
        } finally {
            TestServer.server.stop()
        }
    }
}
