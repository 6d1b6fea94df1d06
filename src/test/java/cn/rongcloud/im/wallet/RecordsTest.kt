/*
 * Checks the red packet and transfer record screens: header totals, rows and paging by ten.
 * Records are first created by calling the store directly, as other users' apps would. The screen
 * is then opened, scrolled to load later pages and switched between received and sent, group and
 * single chat.
 */
package cn.rongcloud.im.wallet

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import cn.rongcloud.im.AppTest
import cn.rongcloud.im.R
import cn.rongcloud.im.TestServer
import cn.rongcloud.im.text
import cn.rongcloud.im.ui.activity.ChargeRecordActivity
import cn.rongcloud.im.ui.activity.TitleBaseActivity
import cn.rongcloud.im.ui.activity.TotalRedPacketActivity
import cn.rongcloud.im.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Test

class RecordsTest : AppTest() {
    /** A request made straight to the wallet server's store, as another user's app would. */
    private fun call(path: String, vararg fields: Pair<String, String>) =
        assertEquals(200, wallet.call(path, mapOf(*fields), "")["code"])

    /**
     * Title, total amount and count, read together so a whole header change can be awaited at
     * once.
     */
    private fun TitleBaseActivity.header() = listOf(titleBar.title, text(R.id.tv_money), text(R.id.tv_money_amount))

    @Test fun redPacketRecordsByDirectionAndChatWithTotalsAndPaging() {
        wallet.users["u2"]!!.pass = "222222"
        // u2 sends twelve one-person group packets of 1 to 12 and u1 opens each right after, so
        // the received total is 1+2+…+12 = 78.
        for (i in 1..12) {
            call("/Wallet/createGPacket", "userId" to "u2", "toUserId" to "g1", "money" to "$i", "rednum" to "1",
                "pass" to "222222", "isalipay" to "0", "alipayno" to "")
            call("/Wallet/getGPacket", "userId" to "u1", "redPacketId" to "${wallet.packets[0].id}")
        }
        // u1 sends one single-chat packet of 5, which should appear only under sent in single
        // chat.
        call("/Wallet/createSinglePacket", "userId" to "u1", "toUserId" to "u2", "money" to "5", "content" to "",
            "pass" to "123456", "isalipay" to "0", "alipayno" to "")
        val screen = open(TotalRedPacketActivity::class.java)
        val rows = screen.findViewById<RecyclerView>(R.id.rv_content)
        // The first page holds ten rows, newest first, so row 0 is the 12 packet, while the header
        // already counts all twelve.
        waitUntil { rows.adapter!!.itemCount == 10 }
        assertEquals(listOf("群聊收到的红包", "78.00", "收到红包总数12个"), screen.header())
        assertEquals(listOf("李四", "12.00元"), listOf(rows.rowText(0, R.id.tv_name), rows.rowText(0, R.id.tv_money)))
        rows.scrollToEnd()
        // Scrolling to the end loads the last two rows, and the totals stay the same.
        waitUntil { rows.adapter!!.itemCount == 12 }
        assertEquals(listOf("群聊收到的红包", "78.00", "收到红包总数12个"), screen.header())

        screen.click(R.id.tv_single_red_package)
        waitUntil { screen.header() == listOf("单聊收到的红包", "0.00", "收到红包总数0个") }
        // The title bar's right button opens a dialog; choosing sent switches to packets u1 sent.
        dialogAfter { screen.titleBar.btnRight.performClick() }.findViewById<TextView>(R.id.tv_send_red_packet).performClick()
        waitUntil { screen.header() == listOf("单聊发出的红包", "5.00", "发出红包总数1个") }
        assertEquals(listOf("李四", "5.00元"), listOf(rows.rowText(0, R.id.tv_name), rows.rowText(0, R.id.tv_money)))
        screen.click(R.id.tv_group_red_package)
        // u1 sent no group packet, so that view shows zeros.
        waitUntil { screen.header() == listOf("群聊发出的红包", "0.00", "发出红包总数0个") }
    }

    @Test fun redPacketPageThatFailedIsLoadedOnTheNextScroll() {
        // Each run makes 25 received packets of 1.
        val received = { wallet.users["u2"]!!.pass = "222222"; repeat(25) { call("/Wallet/createGPacket", "userId" to "u2",
            "toUserId" to "g1", "money" to "1", "rednum" to "1", "pass" to "222222", "isalipay" to "0", "alipayno" to "")
            call("/Wallet/getGPacket", "userId" to "u1", "redPacketId" to "${wallet.packets[0].id}") } }
        received()
        val rows = open(TotalRedPacketActivity::class.java).findViewById<RecyclerView>(R.id.rv_content)
        waitUntil { rows.adapter!!.itemCount == 10 }
        // Loading page two fails while requests fail and shows a toast.
        TestServer.down { assertEquals("出现异常", toastAfter { rows.scrollToEnd() }) }
        // Another 25 arrive before the retry; the next scroll loads the failed page, bringing the
        // list to 20 rows.
        received()
        assertEquals("李四", rows.rowText(0, R.id.tv_name))
        rows.scrollToEnd()
        waitUntil { rows.adapter!!.itemCount == 20 }
    }

    @Test fun transferRecordsShowDirectionAndPage() {
        // Eleven outgoing transfers of 1, then one incoming transfer of 2 from u2, twelve in all.
        repeat(11) { call("/sjz/zhuanZhanng", "userId" to "u1", "toUserId" to "u2", "money" to "1", "pass" to "123456") }
        wallet.users["u2"]!!.pass = "222222"
        call("/sjz/zhuanZhanng", "userId" to "u2", "toUserId" to "u1", "money" to "2", "pass" to "222222")
        val rows = open(ChargeRecordActivity::class.java).findViewById<RecyclerView>(R.id.recycler)
        waitUntil { rows.adapter!!.itemCount == 10 }
        // Newest first: the incoming 2 heads the list with a plus sign.
        assertEquals(listOf("李四", "+2.00元"), listOf(rows.rowText(0, R.id.tv_name), rows.rowText(0, R.id.tv_money)))
        rows.scrollToEnd()
        waitUntil { rows.adapter!!.itemCount == 12 }
        // The last row is the oldest outgoing transfer, shown with a minus sign.
        assertEquals("-1.00元", rows.rowText(11, R.id.tv_money))
    }
}
