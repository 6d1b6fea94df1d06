/*
 * Checks that tests run under SealApp, that MainActivity starts, and that tapping the Me tab
 * ("我的") shows the signed-in user's name 张三 within waitUntil's polling.
 */
package cn.rongcloud.im

import android.widget.TextView
import cn.rongcloud.im.ui.activity.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment

class StartTest : AppTest() {
    @Test fun appStartsSignedInAndMeTabShowsTheUser() {
        assertEquals(SealApp::class.java, RuntimeEnvironment.getApplication().javaClass)
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        clickText(activity, "我的")
        waitUntil { activity.findViewById<TextView?>(R.id.tv_name)?.text == "张三" }
    }
}
