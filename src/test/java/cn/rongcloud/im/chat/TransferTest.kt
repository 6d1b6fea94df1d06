/*
 * Tests money transfers in chats. The chat's 转账 plugin opens TransferActivity, where sending moves
 * the amount between wallet users and posts a TransferMessage whose extra is the amount. The pay
 * password is set on first use and checked afterwards. Tapping a transfer row opens
 * TransferDetailActivity, whose wording depends on who sent it, and in a group a transfer row's
 * portrait opens the sender's user details.
 */
package cn.rongcloud.im.chat

import android.view.View
import android.widget.EditText
import cn.rongcloud.im.R
import cn.rongcloud.im.TestServer
import cn.rongcloud.im.im.message.TransferMessage
import cn.rongcloud.im.im.message.TransferMessage1
import cn.rongcloud.im.ui.activity.TransferActivity
import cn.rongcloud.im.ui.activity.TransferDetailActivity
import cn.rongcloud.im.ui.activity.UserDetailActivity
import cn.rongcloud.im.waitUntil
import cn.rongcloud.im.texts
import cn.rongcloud.im.wallet.toastAfter
import io.rong.imlib.IMServer
import io.rong.imlib.model.Conversation.ConversationType.GROUP
import io.rong.imlib.model.Conversation.ConversationType.PRIVATE
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class TransferTest : ChatTest() {
    /** Types the amount, taps 转账 and waits for the keypad titled [title]. */
    private fun TransferActivity.send(money: String, title: String) {
        findViewById<EditText>(R.id.et_money).setText(money)
        awaitDialog(title) { findViewById<View>(R.id.tv_send_money).performClick() }
    }

    /**
     * tap finds the row by its text anywhere in the window, and the detail is built from the
     * intent the chat recorded.
     */
    private fun detailOf(chat: android.app.Activity, text: String): TransferDetailActivity {
        tap(chat.window.decorView, text)
        return start(shadowOf(chat).nextStartedActivity)
    }

    @Test fun transferMovesMoneyAndShowsInTheChat() {
        val transfer: TransferActivity = start(plugin(chat(PRIVATE, "u2"), "转账")!!)
        transfer.send("20", "输入支付密码")
        keypad("123456")
        waitUntil { transfer.isFinishing }
        // u1 goes from 500 to 480 and u2 from 200 to 220.
        assertEquals(listOf("480.00", "220.00"), listOf(wallet.balance("u1"), wallet.balance("u2")))
        assertEquals("20", (IMServer.messages(PRIVATE, "u2").single().content as TransferMessage).extra)
        val detail = detailOf(chat(PRIVATE, "u2"), "转账：20元")
        assertTrue(listOf("你已转账", "￥20").all { it in texts(detail) })
    }

    @Test fun transferPayPasswordIsSetThenChecked() {
        signIn("u2")
        val transfer: TransferActivity = start(plugin(chat(PRIVATE, "u1"), "转账")!!)
        // u2 has no pay password, so the first attempt sets one; the second uses a wrong one and
        // leaves no transfer and no message.
        transfer.send("5", "设置支付密码")
        keypad("654321")
        waitUntil { toast() == "设置成功" }
        assertEquals("654321", wallet.users["u2"]!!.pass)
        transfer.send("5", "输入支付密码")
        keypad("111111")
        waitUntil { toast() == "支付失败" }
        assertTrue(wallet.transfers.isEmpty() && IMServer.messages(PRIVATE, "u1").isEmpty())
    }

    @Test fun receivedTransferOpensItsDetailAndPortraitsOpenTheUser() {
        // The transfer is delivered from u2, so u1's detail reads as received.
        IMServer.deliver("u2", PRIVATE, "u1", TransferMessage("[转账]", "5"))
        assertTrue("收到转账" in texts(detailOf(chat(PRIVATE, "u2"), "转账：5元")))
        IMServer.deliver("u2", GROUP, "g1", TransferMessage1("[转账]", "6"))
        val group = chat(GROUP, "g1")
        // The portrait id comes from cn.huaxin.ims's R. Its tap passes both the sender and the
        // group to UserDetailActivity.
        group.findViewById<View>(cn.huaxin.ims.R.id.iv_head_pic).performClick()
        val user = shadowOf(group).nextStartedActivity
        assertEquals(UserDetailActivity::class.java.name, user.component!!.className)
        assertEquals("u2" to "g1", user.getStringExtra("target_id") to user.getStringExtra("group_id"))
    }

    @Test fun transferFailureIsShown() {
        val transfer: TransferActivity = start(plugin(chat(PRIVATE, "u2"), "转账")!!)
        transfer.send("20", "输入支付密码")
        // With the server down, the keypad reports an error and nothing is posted to the chat.
        TestServer.down { assertEquals("支付出现异常", toastAfter { keypad("123456") }) }
        assertTrue(IMServer.messages(PRIVATE, "u2").isEmpty())
    }
}
