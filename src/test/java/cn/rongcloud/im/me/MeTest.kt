/*
 * Drives the Me tab of MainActivity under Robolectric and checks each row against the screen it
 * opens and what that screen shows. Most tests get the tab through meTab. They then tap a row with
 * row, which reads the intent the tap started and builds the target activity from it, and inspect
 * that activity's views, title or extras. Failed requests are simulated by wrapping a step in
 * TestServer.down, and state that outlives a screen is read from shared preferences. The language
 * test keeps its own ActivityController so it can pause and resume the same MainActivity around
 * the choice.
 */
package cn.rongcloud.im.me

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.ImageView
import android.widget.TextView
import cn.rongcloud.im.AppTest
import cn.rongcloud.im.R
import cn.rongcloud.im.TestServer
import cn.rongcloud.im.text
import cn.rongcloud.im.clickText
import cn.rongcloud.im.meTab
import cn.rongcloud.im.started
import cn.rongcloud.im.texts
import cn.rongcloud.im.ui.activity.AboutSealTalkActivity
import cn.rongcloud.im.ui.activity.AccountSettingActivity
import cn.rongcloud.im.ui.activity.ChangeLanguageActivity
import cn.rongcloud.im.ui.activity.ConversationActivity
import cn.rongcloud.im.ui.activity.MainActivity
import cn.rongcloud.im.ui.activity.MoneyCenterActivity
import cn.rongcloud.im.ui.activity.MyAccountActivity
import cn.rongcloud.im.ui.activity.QrCodeDisplayActivity
import cn.rongcloud.im.ui.activity.TitleBaseActivity
import cn.rongcloud.im.ui.activity.UserDetailActivity
import cn.rongcloud.im.ui.activity.WebViewActivity
import cn.rongcloud.im.waitUntil
import com.google.zxing.BinaryBitmap
import com.google.zxing.MultiFormatReader
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import io.rong.imlib.cs.model.CSCustomServiceInfo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

class MeTest : AppTest() {
    /** Taps the row [id] of the Me tab and opens the screen it started. */
    private fun <T : Activity> row(main: MainActivity, id: Int, cls: Class<T>): T {
        // The click must come first, since the target is built from the intent this click started,
        // so it receives the extras the app put there.
        main.findViewById<View>(id).performClick()
        return Robolectric.buildActivity(cls, main.started(cls)).setup().get()
    }

    /**
     * Only screens extending TitleBaseActivity may be passed; any other activity fails the cast.
     */
    private fun title(activity: Activity) = (activity as TitleBaseActivity).titleBar.title

    /** The screen's own view, below its title bar. */
    private fun underTitle(activity: Activity) =
        (activity.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as ViewGroup).getChildAt(1)

    @Test fun profileShowsTheUserAndOpensMyAccount() {
        val main = meTab()
        // The ID label fills in asynchronously and adds an "ID:" prefix to the display id 100001,
        // so the test waits for it before reading the cached profile.
        waitUntil { main.findViewById<TextView>(R.id.tv_id).text == "ID:100001" }
        // Opening the tab stores the display id and name in the "userInfo" preferences, the same
        // key the wallet helper open writes.
        val prefs = RuntimeEnvironment.getApplication().getSharedPreferences("userInfo", Context.MODE_PRIVATE)
        assertEquals(listOf("100001", "张三"), listOf(prefs.getString("id", null), prefs.getString("name", null)))
        val account = row(main, R.id.ll_user_info, MyAccountActivity::class.java)
        // The account screen writes "ID：100001" with a full-width colon, unlike the tab's ASCII
        // colon, so each string must match exactly.
        assertTrue(texts(account).containsAll(listOf("张三", "ID：100001")))
    }

    @Test fun meTabOpensWhileTheNetworkIsDown() {
        // With requests failing the tab still opens and leaves the ID label empty.
        TestServer.down { assertEquals("", meTab().text(R.id.tv_id)) }
    }

    @Test fun moneyRowOnlyWhenDisplayRedPacketIsOne() {
        val config = RuntimeEnvironment.getApplication().getSharedPreferences("config", Context.MODE_PRIVATE)
        // The flag reaches the "config" preferences from the server; only once it reads "1" is the
        // money row expected to open MoneyCenterActivity.
        waitUntil { config.getString("displayRedPacket", null) == "1" }
        row(meTab(), R.id.siv_setting_money, MoneyCenterActivity::class.java)
        // commit writes synchronously, so the next meTab already reads "0" and must hide the row
        // with GONE, not INVISIBLE.
        config.edit().putString("displayRedPacket", "0").commit()
        assertEquals(View.GONE, meTab().findViewById<View>(R.id.siv_setting_money).visibility)
    }

    @Test fun qrCodeDecodesToTheUsersId() {
        val qr = row(meTab(), R.id.siv_setting_qrcode, QrCodeDisplayActivity::class.java)
        // The QR image is the view directly under the title bar; its bitmap is decoded with ZXing
        // as a scanner would.
        val bitmap = ((underTitle(qr) as ImageView).drawable as BitmapDrawable).bitmap
        val pixels = IntArray(bitmap.width * bitmap.height)
        bitmap.getPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
        // RGBLuminanceSource takes ARGB ints row by row, which is why getPixels uses the bitmap
        // width as its stride.
        val source = RGBLuminanceSource(bitmap.width, bitmap.height, pixels)
        // The code carries the account "u1", not the display id 100001 the tab shows.
        assertEquals("u1", MultiFormatReader().decode(BinaryBitmap(HybridBinarizer(source))).text)
    }

    @Test fun scanOpensTheScannedUsersDetail() {
        val main = meTab()
        main.findViewById<View>(R.id.siv_scan).performClick()
        // The scan row starts the ZXing SCAN intent for a result, so the test answers it itself
        // with a SCAN_RESULT of "u2".
        val scan = shadowOf(main).nextStartedActivityForResult.intent
        assertEquals("com.google.zxing.client.android.SCAN", scan.action)
        shadowOf(main).receiveResult(scan, Activity.RESULT_OK, Intent().putExtra("SCAN_RESULT", "u2"))
        // Receiving that result makes MainActivity start the user detail screen, which must look
        // up u2 and show its name and id.
        val user = Robolectric.buildActivity(UserDetailActivity::class.java, main.started(UserDetailActivity::class.java)).setup().get()
        assertTrue(texts(user).containsAll(listOf("李四", "ID：u2")))
    }

    @Test fun languageChoiceShowsOnTheMeTabAndIsKept() {
        // The controller is kept so this same MainActivity can be paused and stopped while the
        // chooser is in front, as on a device, and resumed afterwards.
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val main = meTab(controller.get())
        val label = main.findViewById<TextView>(R.id.tv_language)
        assertEquals("简体中文", label.text.toString())
        val change = row(main, R.id.siv_language, ChangeLanguageActivity::class.java)
        controller.pause().stop()
        clickText(change, "English")
        // Picking a language finishes the chooser at once.
        assertTrue(change.isFinishing)
        // On resume the tab refreshes its label in place: the TextView fetched before the change
        // must itself read English, and a freshly opened tab agrees.
        controller.restart().resume()
        assertEquals("English", label.text.toString())
        assertEquals("English", meTab().findViewById<TextView>(R.id.tv_language).text.toString())
        // The chooser marks the stored choice with two spaces and a check mark after its name.
        assertTrue(texts(row(meTab(), R.id.siv_language, ChangeLanguageActivity::class.java)).contains("English  ✓"))
    }

    @Test fun agreementRowsShowTheirPageUnderTheirTitle() {
        val main = meTab()
        for (id in listOf(R.id.siv_agreement, R.id.siv_user_agreement)) {
            val web = row(main, id, WebViewActivity::class.java)
            val extras = listOf(web.intent.getStringExtra("title"), web.intent.getStringExtra("url"))
            // Both extras must be present so the next comparison cannot pass on two nulls.
            assertTrue(extras.none { it.isNullOrEmpty() })
            // The title bar must show the title extra and the WebView must load exactly the url
            // extra.
            assertEquals(extras, listOf(title(web), shadowOf(underTitle(web) as WebView).lastLoadedUrl))
        }
    }

    @Test fun aboutShowsTheVersionAndAnUpdateRowOnlyWithAUrl() {
        val about = row(meTab(), R.id.siv_about, AboutSealTalkActivity::class.java)
        // Without a url extra the screen has exactly these three texts, back, title and the
        // version line, so no update row.
        assertEquals(listOf("返回", "关于", "当前版本 1.0"), texts(about))
        val url = "http://127.0.0.1/app.apk"
        // A url extra makes the update row appear; tapping it hands the url to the system with
        // ACTION_VIEW instead of loading it in the app.
        val update = Robolectric.buildActivity(AboutSealTalkActivity::class.java,
            Intent(RuntimeEnvironment.getApplication(), AboutSealTalkActivity::class.java).putExtra("url", url)).setup().get()
        clickText(update, "有新版本，点击下载")
        val view = shadowOf(update).nextStartedActivity
        // Comparing pairs checks action and data in one assertion.
        assertEquals(Intent.ACTION_VIEW to url, view.action to view.dataString)
    }

    @Test fun accountSettingShowsTheSignedInAccount() {
        val settings = row(meTab(), R.id.siv_setting_account, AccountSettingActivity::class.java)
        assertTrue(texts(settings).containsAll(listOf("账号：u1", "手机号：13800000001")))
    }

    @Test fun serviceRowsOpenTheServiceChats() {
        val main = meTab()
        // The service row opens a chat with a fixed target id, read from the activity's
        // mFriendDetailInfo.
        val service = row(main, R.id.siv_setting_server, ConversationActivity::class.java)
        assertEquals("客服", title(service))
        assertEquals("7AgMYHDsc", service.mFriendDetailInfo.id)
        val feedback = row(main, R.id.siv_feedback, ConversationActivity::class.java)
        assertEquals("在线客服", title(feedback))
        // The feedback row passes the target id, the conversation type string and a
        // CSCustomServiceInfo in the intent, the latter holding the user's name, province, city
        // and referrer.
        val info = feedback.intent.getSerializableExtra("customServiceInfo") as CSCustomServiceInfo
        assertEquals(listOf("service", "customer_service", "张三", "北京", "北京", "10001"),
            listOf(feedback.intent.getStringExtra("targetId"), feedback.intent.getStringExtra("ConversationType"),
                info.name, info.province, info.city, info.referrer))
    }
}
