/*
 * Drives the chat screen's red-packet rows against the in-process IM and wallet servers. A packet
 * is usually created in the wallet first with packet(...), and its id is placed in the message
 * extra. The extra's fields are split by "/&": the second field is the packet id, the third is the
 * blessing text the row shows, and the four-part RedPacketMessage1 adds the sender id. Each test
 * delivers messages with IMServer.deliver, opens the chat, finds a row by its blessing, and
 * follows taps through the claim dialog, its open button and the detail screen. Assertions read
 * both the views and the wallet's packets, claims and balances.
 */
package cn.rongcloud.im.chat

import android.app.Activity
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import cn.rongcloud.im.R
import cn.rongcloud.im.im.message.RedPacketMessage
import cn.rongcloud.im.im.message.RedPacketMessage1
import cn.rongcloud.im.ui.activity.ChargeRecordActivity
import cn.rongcloud.im.ui.activity.MainActivity
import cn.rongcloud.im.ui.activity.RedPacketDetailActivity
import cn.rongcloud.im.ui.activity.TotalRedPacketActivity
import cn.rongcloud.im.utils.MyTimeUtils
import cn.rongcloud.im.waitUntil
import cn.rongcloud.im.started
import cn.rongcloud.im.TestServer
import cn.rongcloud.im.walletserver.Wallet
import cn.rongcloud.im.texts
import io.rong.imlib.IMServer
import io.rong.imlib.model.Conversation.ConversationType.GROUP
import io.rong.imlib.model.Conversation.ConversationType.PRIVATE
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

class RedPacketMessageTest : ChatTest() {
    /** The row (the provider's content view) showing [text]. */
    private fun row(chat: Activity, text: String) = clickable(chat.window.decorView, text)

    /**
     * Gives the resource id the row's ImageView drawable was created from, so art can be compared
     * with R.drawable constants instead of bitmaps.
     */
    private fun art(row: View, id: Int) = shadowOf(row.findViewById<ImageView>(id).drawable).createdFromResId

    /**
     * Reads whichever dialog was shown last, so call it only after awaitDialog has confirmed the
     * claim dialog is up.
     */
    private fun openButton() = ShadowDialog.getLatestDialog().findViewById<View>(R.id.iv_open_red_packet)

    @Test fun packetRowsShowArtBlessingTimeAndSummaries() {
        // deliver returns the stored message, and its sentTime feeds the time assertion below; !!
        // fails the test if nothing was stored.
        val sent = IMServer.deliver("u1", PRIVATE, "u2", RedPacketMessage("0/&1/&我发的"))!!
        IMServer.deliver("u2", PRIVATE, "u1", RedPacketMessage("0/&2/&他发的"))
        val chat = chat(PRIVATE, "u2")
        val mine = row(chat, "我发的")
        // A row sent by the signed-in u1 uses the "from" background, and a row from u2 uses the
        // "to" one.
        assertEquals(R.drawable.bg_from_red_packet, art(mine, R.id.iv_red_packet))
        assertEquals(MyTimeUtils.formatTime(sent.sentTime), mine.findViewById<TextView>(R.id.tv_time).text.toString())
        assertEquals(R.drawable.bg_to_red_packet, art(row(chat, "他发的"), R.id.iv_red_packet))
        // In the four-part message the last field is the sender u2. Its row shows the second
        // layout cl_2 with the sender's display name and a portrait whose tap passes u2 as
        // target_id.
        IMServer.deliver("u2", GROUP, "g2", RedPacketMessage1("0/&3/&四段的/&u2"))
        val g2 = chat(GROUP, "g2")
        val four = row(g2, "四段的")
        assertEquals(View.VISIBLE, four.findViewById<View>(R.id.cl_2).visibility)
        assertEquals("李四", four.findViewById<TextView>(R.id.tv_name1).text.toString())
        four.findViewById<View>(R.id.iv_head_pic1).performClick()
        assertEquals("u2", shadowOf(g2).nextStartedActivity.getStringExtra("target_id"))
        IMServer.deliver("u2", GROUP, "g1", RedPacketMessage("0/&4/&群里的"))
        // The conversation list summarises each conversation's last packet; the group entry is
        // prefixed with the sender's display name.
        val list = texts(Robolectric.buildActivity(MainActivity::class.java).setup().get())
        assertTrue(listOf("[星联红包]", "[青禾红包]", "李四: [星联红包]").all { it in list })
    }

    @Test fun tappingAGroupPacketClaimsItAndShowsWhoGotHowMuch() {
        // Ten is split into two shares, so u1's share is random. The expected balance is therefore
        // built from the recorded claim: 500 plus that share.
        val id = packet("u2", "g1", "10", 2)
        IMServer.deliver("u2", GROUP, "g1", RedPacketMessage("0/&$id/&恭喜发财"))
        val chat = chat(GROUP, "g1")
        awaitDialog("李四的红包") { row(chat, "恭喜发财").performClick() }
        openButton().performClick()
        val opened = chat.started(RedPacketDetailActivity::class.java)
        val mine = wallet.packets[0].claims.single { it.userId == "u1" }.money.toPlainString()
        assertEquals("${"500".toBigDecimal() + mine.toBigDecimal()}", wallet.balance("u1"))
        // u2 takes the second share, so the packet is fully claimed (2/2) when the detail screen
        // loads.
        claim("u2", id)
        val detail: RedPacketDetailActivity = start(opened)
        waitUntil { "红包金额：10.00，领取2/2" in texts(detail) }
        assertEquals(mine, detail.findViewById<TextView>(R.id.tv_amount).text.toString())
        assertTrue(listOf("张三", "李四", "${mine}元", "手气最佳").all { it in texts(detail) })
        // A fresh chat shows the claimed row covered by its view_alpha overlay.
        assertEquals(View.VISIBLE, row(chat(GROUP, "g1"), "恭喜发财").findViewById<View>(R.id.view_alpha).visibility)
        // The more menu offers two entries, and each one starts its own activity from the detail
        // screen.
        detail.findViewById<View>(R.id.iv_more).performClick()
        dialogTap("红包明细")
        assertEquals(TotalRedPacketActivity::class.java.name, shadowOf(detail).nextStartedActivity.component!!.className)
        detail.findViewById<View>(R.id.iv_more).performClick()
        dialogTap("转账记录")
        assertEquals(ChargeRecordActivity::class.java.name, shadowOf(detail).nextStartedActivity.component!!.className)
    }

    @Test fun fourPartPacketOpensTheSameWay() {
        // One share of 3 goes wholly to u1, so the balance is exactly 500 + 3 = 503.00.
        val id = packet("u2", "g1", "3", 1)
        IMServer.deliver("u2", GROUP, "g1", RedPacketMessage1("0/&$id/&四段的/&u2"))
        val chat = chat(GROUP, "g1")
        val row = row(chat, "四段的")
        awaitDialog("李四的红包") { row.performClick() }
        openButton().performClick()
        chat.started(RedPacketDetailActivity::class.java)
        assertEquals("503.00", wallet.balance("u1"))
        assertEquals(View.VISIBLE, row.findViewById<View>(R.id.view_alpha1).visibility)
    }

    @Test fun packetThatCannotBeHadSaysWhy() {
        val expired = packet("u2", "g1", "1", 1)
        // Moving createTime back by more than Wallet.EXPIRE_MS makes the packet count as expired
        // without any waiting.
        wallet.packets[0].createTime -= Wallet.EXPIRE_MS + 1
        val taken = packet("u2", "g1", "1", 1)
        // u2 takes the only share of the second packet, leaving nothing for u1.
        claim("u2", taken)
        IMServer.deliver("u2", GROUP, "g1", RedPacketMessage("0/&$expired/&过期的"))
        IMServer.deliver("u2", GROUP, "g1", RedPacketMessage("0/&$taken/&抢完的"))
        val chat = chat(GROUP, "g1")
        awaitDialog("红包已过期") { row(chat, "过期的").performClick() }
        // The expired dialog hides the open button, while the used-up dialog offers a link to the
        // claim details instead.
        assertTrue(openButton().visibility == View.GONE)
        awaitDialog("手慢了，红包派完了") { row(chat, "抢完的").performClick() }
        assertTrue("查看领取详情 >" in dialogTexts())
        // Boom packets for game group g2 are created straight through the wallet API; their
        // blessings use the "amount--boom" form that the send screen writes.
        val boom = mapOf("userId" to "u1", "toUserId" to "g2", "money" to "100", "boom" to "1", "content" to "1", "rednum" to "5", "boomtype" to "1", "type" to "1")
        val mine = wallet.call("/Wallet/createBoomPacket", boom, "")["data"]
        val theirs = wallet.call("/Wallet/createBoomPacket", boom + mapOf("userId" to "u2", "money" to "50"), "")["data"]
        IMServer.deliver("u1", GROUP, "g2", RedPacketMessage("0/&$mine/&100--1"))
        IMServer.deliver("u2", GROUP, "g2", RedPacketMessage("0/&$theirs/&50--1"))
        val game = chat(GROUP, "g2")
        // Tapping u1's own boom packet brings up a different dialog from the one for another
        // sender's packet.
        awaitDialog("禁枪红包") { row(game, "100--1").performClick() }
        // With u1's balance cut to 70, opening u2's 50 boom packet is refused with a toast, and no
        // detail screen starts.
        wallet.users["u1"]!!.balance = "70".toBigDecimal()
        awaitDialog("李四的红包") { row(game, "50--1").performClick() }
        openButton().performClick()
        waitUntil { toast() == "积分不足" }
        assertNull(shadowOf(game).nextStartedActivity)
        assertTrue(wallet.packets[0].claims.isEmpty())
    }

    @Test fun privatePacketDetailFollowsItsStatus() {
        // This private packet is sent by u1, so tapping its row goes straight to the detail screen
        // with no dialog. That screen first reports the packet as waiting, and shows the received
        // summary once u2 has claimed it through getPacket.
        val id = packet("u1", "u2", "8")
        IMServer.deliver("u1", PRIVATE, "u2", RedPacketMessage("0/&$id/&给你的"))
        val chat = chat(PRIVATE, "u2")
        row(chat, "给你的").performClick()
        val waiting: RedPacketDetailActivity = start(chat.started(RedPacketDetailActivity::class.java))
        waitUntil { "红包金额：8.00元，等待对方领取" in texts(waiting) }
        wallet.call("/Wallet/getPacket", mapOf("userId" to "u2", "redPacketId" to "$id", "isGroupRed" to "2"), "")
        row(chat, "给你的").performClick()
        val got: RedPacketDetailActivity = start(chat.started(RedPacketDetailActivity::class.java))
        waitUntil { "1个红包共8.00元" in texts(got) }
        assertTrue("李四" in texts(got))
    }

    @Test fun packetOfASenderNotYetCachedOpens() {
        val id = packet("u2", "g1", "2", 2)
        // u9 is unknown to the app, so for both message kinds the dialog title falls back to the
        // raw id.
        IMServer.deliver("u9", GROUP, "g1", RedPacketMessage("0/&$id/&三段的"))
        IMServer.deliver("u9", GROUP, "g1", RedPacketMessage1("0/&$id/&四段的/&u9"))
        val chat = chat(GROUP, "g1")
        for (text in listOf("三段的", "四段的")) awaitDialog("u9的红包") { row(chat, text).performClick() }
    }

    @Test fun failedRequestsSaySo() {
        val id = packet("u2", "g1", "2", 2)
        IMServer.deliver("u2", GROUP, "g1", RedPacketMessage("0/&$id/&三段的"))
        IMServer.deliver("u2", GROUP, "g1", RedPacketMessage1("0/&$id/&四段的/&u2"))
        val chat = chat(GROUP, "g1")
        val rows = listOf("三段的", "四段的").map { row(chat, it) }
        // Each open button is captured while its dialog is showing, so both can be tapped later
        // while the server is down.
        val opens = rows.map { r -> awaitDialog("李四的红包") { r.performClick() }; openButton() }
        // With the server down, tapping open reports a claim error and tapping the row again
        // reports a lookup error, for both message kinds.
        TestServer.down {
            for (i in 0..1) {
                opens[i].performClick()
                waitUntil { toast() == "领取出错" }
                rows[i].performClick()
                waitUntil { toast() == "出现异常" }
            }
        }
    }
}
