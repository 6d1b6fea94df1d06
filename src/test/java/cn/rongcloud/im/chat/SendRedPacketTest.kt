/*
 * Drives the send-red-packet screen opened from the chat's 红包 plugin. Each test fills the amount,
 * count and blessing fields, picks a pay style, taps send and finishes with the pay-password
 * keypad. Results are checked in the wallet (packets, Alipay orders, balances, the stored pay
 * password) and in the last IMServer message, whose extra is "0/&id/&blessing". Unless 零钱 is
 * picked, payment goes through an Alipay order instead of the wallet balance.
 */
package cn.rongcloud.im.chat

import android.view.View
import android.widget.EditText
import android.widget.TextView
import cn.rongcloud.im.R
import cn.rongcloud.im.TestServer
import cn.rongcloud.im.clickText
import cn.rongcloud.im.im.message.RedPacketMessage
import cn.rongcloud.im.ui.activity.HomeActivity
import cn.rongcloud.im.ui.activity.MainActivity
import cn.rongcloud.im.ui.activity.SendRedPacketActivity
import cn.rongcloud.im.waitUntil
import cn.rongcloud.im.texts
import cn.rongcloud.im.wallet.toastAfter
import io.rong.imlib.IMServer
import io.rong.imlib.model.Conversation.ConversationType
import io.rong.imlib.model.Conversation.ConversationType.GROUP
import io.rong.imlib.model.Conversation.ConversationType.PRIVATE
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.math.BigDecimal

class SendRedPacketTest : ChatTest() {
    /**
     * plugin gives the intent the chat's 红包 plugin would start; !! fails the test if there is no
     * such plugin.
     */
    private fun sendScreen(type: ConversationType, id: String): SendRedPacketActivity = start(plugin(chat(type, id), "红包")!!)

    /**
     * count and bless are typed only when given, so a later call can change just the amount and
     * keep the earlier count.
     */
    private fun SendRedPacketActivity.type(money: String, count: String? = null, bless: String? = null) {
        count?.let { findViewById<EditText>(R.id.et_money_amount).setText(it) }
        findViewById<EditText>(R.id.et_money).setText(money)
        bless?.let { findViewById<EditText>(R.id.et_red_packet_bless).setText(it) }
    }

    /**
     * view_4 opens the pay-style chooser, and the choice is then tapped by its label.
     */
    private fun SendRedPacketActivity.payStyle(style: String) {
        findViewById<View>(R.id.view_4).performClick()
        dialogTap(style)
    }

    /** Taps send and waits for the keypad dialog titled [title]. */
    private fun SendRedPacketActivity.sendTo(title: String) = awaitDialog(title) { findViewById<View>(R.id.tv_send_money).performClick() }

    /**
     * The cast fails the test if the last message in the conversation is not a RedPacketMessage.
     */
    private fun lastExtra(type: ConversationType, id: String) = (IMServer.messages(type, id).last().content as RedPacketMessage).extra

    @Test fun privatePacketPaidFromTheWalletAppearsInTheChat() {
        val send = sendScreen(PRIVATE, "u2")
        send.payStyle("零钱")
        send.type("12.5", bless = "新年快乐")
        send.sendTo("输入支付密码")
        keypad("123456")
        waitUntil { send.isFinishing }
        val p = wallet.packets[0]
        assertEquals("u2" to BigDecimal("12.5"), p.target to p.money)
        // 500 - 12.5 leaves 487.50.
        assertEquals("487.50", wallet.balance("u1"))
        assertEquals("0/&${p.id}/&新年快乐", lastExtra(PRIVATE, "u2"))
        assertTrue("新年快乐" in texts(chat(PRIVATE, "u2")))
        // The chosen pay style is kept and shown on the next send screen.
        assertEquals("零钱  >", sendScreen(PRIVATE, "u2").findViewById<TextView>(R.id.tv_pay_style).text.toString())
    }

    @Test fun amountIsAtMost200APacket() {
        // A single packet of 200.01 is refused with a toast before any keypad opens.
        sendScreen(PRIVATE, "u2").apply { type("200.01") }.findViewById<View>(R.id.tv_send_money).performClick()
        assertEquals("单个红包的金额不超过200", toast())
        val group = sendScreen(GROUP, "g1")
        // 600 split over 3 gives 200 each, which is allowed as far as the keypad; 600.01 over the
        // same 3 goes over 200 and is refused.
        group.type("600", "3")
        group.sendTo("输入支付密码")
        ShadowDialog.getLatestDialog().dismiss()
        group.type("600.01")
        group.findViewById<View>(R.id.tv_send_money).performClick()
        assertEquals("单个红包的金额不超过200", toast())
        assertTrue(wallet.packets.isEmpty())
    }

    @Test fun payPasswordIsSetOnTheKeypadThenChecked() {
        // u2 has no pay password yet, so the first send shows the set-password keypad. The digits
        // typed there are stored, the next send asks for them, and a wrong entry fails without
        // creating a packet.
        signIn("u2")
        val send = sendScreen(PRIVATE, "u1")
        send.payStyle("零钱")
        send.type("5")
        send.sendTo("设置支付密码")
        keypad("654321")
        waitUntil { toast() == "设置成功" }
        assertEquals("654321", wallet.users["u2"]!!.pass)
        send.sendTo("输入支付密码")
        keypad("111111")
        waitUntil { toast() == "支付失败" }
        assertTrue(wallet.packets.isEmpty())
    }

    @Test fun alipayPacketGoesToTheCashierAndFailsUnpaid() {
        // The Me tab keeps the display id that the pay order is made for.
        clickText(Robolectric.buildActivity(MainActivity::class.java).setup().get(), "我的")
        waitUntil { app.getSharedPreferences("userInfo", 0).getString("id", "") == "100001" }
        val send = sendScreen(PRIVATE, "u2")
        send.type("8")
        send.sendTo("输入支付密码")
        keypad("123456")
        // With no pay style picked, payment goes to the Alipay cashier; result 6001 is shown as a
        // failure. The order stays unpaid, with isred 1 and price 8, and no packet is made.
        waitUntil { toast()?.startsWith("支付失败resultStatus={6001}") == true }
        val order = wallet.orders.values.single()
        assertEquals(listOf("1", "8", "false"), listOf(order.isred, order.price.toPlainString(), "${order.paid}"))
        assertTrue(wallet.packets.isEmpty())
        assertEquals("500.00", wallet.balance("u1"))
        // With realname cleared, the same send leads to HomeActivity instead of the cashier.
        wallet.users["u1"]!!.realname = null
        send.sendTo("输入支付密码")
        keypad("123456")
        waitUntil { shadowOf(send).peekNextStartedActivity()?.component?.className == HomeActivity::class.java.name }
    }

    @Test fun groupPacketWithCountAndKind() {
        val send = sendScreen(GROUP, "g1")
        // The kind toggle changes the amount label: a normal packet is priced per packet, a lucky
        // one by its total.
        clickText(send, "改为普通红包")
        assertTrue("当前为普通红包" in texts(send) && "单个红包金额" in texts(send))
        clickText(send, "改为拼手气红包")
        assertTrue("当前为拼手气红包" in texts(send) && "总金额" in texts(send))
        send.payStyle("零钱")
        send.type("30", "3")
        send.sendTo("输入支付密码")
        keypad("123456")
        waitUntil { send.isFinishing }
        val p = wallet.packets[0]
        // 30 over 3 packets is recorded as a group packet, leaving 500 - 30 = 470.
        assertEquals(listOf("g1", "30", "3", "true"), listOf(p.target, p.money.toPlainString(), "${p.rednum}", "${p.group}"))
        assertEquals("0/&${p.id}/&恭喜发财,大吉大利", lastExtra(GROUP, "g1"))
        assertEquals("470.00", wallet.balance("u1"))
    }

    @Test fun groupPacketShortOfMoney() {
        // A balance of 10 cannot cover the 30 total, so no packet and no chat message are made.
        wallet.users["u1"]!!.balance = BigDecimal("10")
        val send = sendScreen(GROUP, "g1")
        send.payStyle("零钱")
        send.type("30", "3")
        send.sendTo("输入支付密码")
        keypad("123456")
        waitUntil { toast() == "余额不足" }
        assertTrue(wallet.packets.isEmpty() && IMServer.messages(GROUP, "g1").isEmpty())
    }

    @Test fun boomPacketInAGameGroupKeepsTheChoice() {
        val send = sendScreen(GROUP, "g2")
        // Reading mSetData throws until it has been set; runCatching turns that into false, so the
        // loop waits until the game-group data has loaded.
        waitUntil { send.mOpenGame && runCatching { send.mSetData }.isSuccess }
        // In a game group, tapping the count field opens a chooser instead of the keyboard, and
        // picking 7 sets the count.
        awaitDialog("7 多") { send.findViewById<View>(R.id.et_money_amount).performClick() }
        dialogTap("7 多")
        // The blessing 37a3 ends up as boom 3,7 on the packet and as "20--3,7" in the extra.
        send.type("20", bless = "37a3")
        // In the game group no pay style or keypad step is taken; send completes at once, leaving
        // 500 - 20 = 480.
        send.findViewById<View>(R.id.tv_send_money).performClick()
        waitUntil { send.isFinishing }
        val p = wallet.packets[0]
        assertEquals(listOf("3,7", "7", "1.2", "g2"), listOf(p.boom, "${p.rednum}", p.beishu.toPlainString(), p.target))
        assertEquals("0/&${p.id}/&20--3,7", lastExtra(GROUP, "g2"))
        assertEquals("480.00", wallet.balance("u1"))
        // A new send screen for g2 restores the count of 7.
        val again = sendScreen(GROUP, "g2")
        waitUntil { again.findViewById<EditText>(R.id.et_money_amount).text.toString() == "7" }
    }

    @Test fun groupPacketSendFailureIsShown() {
        val send = sendScreen(GROUP, "g1")
        send.payStyle("零钱")
        send.type("30", "3")
        send.sendTo("输入支付密码")
        // toastAfter runs the block and returns the toast it raised; with the server down, the
        // payment reports an error and creates no packet.
        TestServer.down { assertEquals("支付出现异常", toastAfter { keypad("123456") }) }
        assertTrue(wallet.packets.isEmpty())
    }

    @Test fun alipayOrderRefusedIsShown() {
        val send = sendScreen(PRIVATE, "u2")
        send.type("8")
        send.sendTo("输入支付密码")
        // No display id is cached yet (the Me tab was not opened), so the server refuses the order.
        assertEquals("支付失败", toastAfter { keypad("123456") })
    }
}
