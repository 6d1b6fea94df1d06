package cn.rongcloud.im.chat

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.View
import cn.rongcloud.im.AppTest
import cn.rongcloud.im.keypad
import cn.rongcloud.im.textViews
import cn.rongcloud.im.ui.activity.ConversationActivity
import cn.rongcloud.im.waitUntil
import io.rong.imlib.RongIMClient
import io.rong.imlib.model.Conversation.ConversationType
import org.junit.Before
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/**
 * Chat helpers: open a conversation as the kit does; tap plugins, rows and dialog keys; act on the
 * wallet server as another user's client would.
 */
abstract class ChatTest : AppTest() {
    val app: Context get() = RuntimeEnvironment.getApplication()

    /** The app's start has read the server's config. */
    @Before fun configRead() {
        waitUntil { app.getSharedPreferences("config", 0).getString("displayRedPacket", null) != null }
    }

    /** The conversation screen with the extras the kit starts it with. */
    fun chat(type: ConversationType, targetId: String): ConversationActivity = start(Intent(app, ConversationActivity::class.java)
        .putExtra("targetId", targetId).putExtra("ConversationType", type.getName()).putExtra("title", targetId))

    @Suppress("UNCHECKED_CAST")
    fun <T : Activity> start(intent: Intent): T =
        Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<T>, intent).setup().get()

    /** Taps "+" then the plugin titled [title]; the screen it started, if any. */
    fun plugin(chat: Activity, title: String): Intent? {
        val panel = textViews(chat.window.decorView).first { it.text == "+" }.parent as View
        tap(panel, "+")
        tap(panel, title)
        return shadowOf(chat).nextStartedActivity
    }

    /** The nearest clickable view around the text (a message row's content, a list item). */
    fun clickable(root: View, text: String): View {
        var v: View = textViews(root).first { it.text.toString() == text }
        while (!v.hasOnClickListeners()) v = v.parent as View
        return v
    }

    fun tap(root: View, text: String) = clickable(root, text).performClick()

    private fun dialogRoot() = ShadowDialog.getLatestDialog().window!!.decorView

    fun dialogTexts() = textViews(dialogRoot()).filter { it.visibility == View.VISIBLE }.map { it.text.toString() }

    fun dialogTap(text: String) = tap(dialogRoot(), text)

    /** Waits for a dialog showing [text] (after [action]). */
    fun awaitDialog(text: String, action: () -> Unit) {
        ShadowDialog.reset()
        action()
        waitUntil { ShadowDialog.getLatestDialog() != null && text in dialogTexts() }
    }

    fun keypad(digits: String) = ShadowDialog.getLatestDialog().keypad(digits)

    fun toast(): String? = ShadowToast.getTextOfLatestToast()

    fun signIn(user: String) = RongIMClient.getInstance().connect("token-$user", object : RongIMClient.ResultCallback<String>() {
        override fun onSuccess(t: String) {}
        override fun onError(e: RongIMClient.ErrorCode) {}
    })

    /** A packet [from] makes on the server as its client would (pay password 123456); its id. */
    fun packet(from: String, to: String, money: String, rednum: Int = 0): Int {
        wallet.users[from]!!.pass = "123456"
        val path = if (rednum > 0) "/Wallet/createGPacket" else "/Wallet/createSinglePacket"
        val f = mapOf("userId" to from, "toUserId" to to, "money" to money, "rednum" to "$rednum", "pass" to "123456", "content" to "")
        return wallet.call(path, f, "")["data"] as Int
    }

    fun claim(user: String, id: Int) = wallet.call("/Wallet/getGPacket", mapOf("userId" to user, "redPacketId" to "$id"), "")
}
