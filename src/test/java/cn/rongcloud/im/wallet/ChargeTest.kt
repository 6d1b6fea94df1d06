/*
 * Checks charging the wallet: picking a card from the bank card list, confirming with the SMS
 * code, the minimum amount and the path taken when no card is bound. The store is seeded or
 * emptied through wallet before the screen opens. Results between screens are forwarded by hand,
 * and the balance is read back from the store to see whether money arrived.
 */
package cn.rongcloud.im.wallet

import androidx.recyclerview.widget.RecyclerView
import cn.rongcloud.im.AppTest
import cn.rongcloud.im.R
import cn.rongcloud.im.TestServer
import cn.rongcloud.im.started
import cn.rongcloud.im.text
import cn.rongcloud.im.type
import cn.rongcloud.im.ui.activity.BankCardListActivity
import cn.rongcloud.im.ui.activity.NewChargeMoneyActivity
import cn.rongcloud.im.waitUntil
import cn.rongcloud.im.walletserver.Wallet
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.math.BigDecimal

class ChargeTest : AppTest() {
    @Test fun chargesByTheBankCardPickedInTheListWithItsSmsCode() {
        // A second card for the user gives the list a row to pick besides the default card ending
        // in 1234.
        wallet.cards.add(Wallet.Card().apply {
            bindCardId = "C9"; uid = "100001"; name = "张三"; phoneNumber = "13800000009"
            bankCardNumber = "6217000000005678"; bankname = "建设银行"
        })
        val charge = open(NewChargeMoneyActivity::class.java)
        // The charge screen preselects the first card, shown as bank name and last four digits.
        waitUntil { charge.text(R.id.tv_pay_style) == "工商银行(1234)" }
        charge.click(R.id.tv_pay_style)
        val listIntent = charge.started(BankCardListActivity::class.java)
        val list = Robolectric.buildActivity(BankCardListActivity::class.java, listIntent).setup().get()
        val rows = list.findViewById<RecyclerView>(R.id.recycler)
        assertEquals("建设银行", rows.rowText(1, R.id.tv_name))
        rows.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        // Tapping a row finishes the list at once; its result is forwarded so the charge screen
        // switches to that card.
        assertTrue(list.isFinishing)
        shadowOf(charge).receiveResult(listIntent, shadowOf(list).resultCode, shadowOf(list).resultIntent)
        assertEquals("建设银行(5678)", charge.text(R.id.tv_pay_style))

        charge.type(R.id.et_money, "100")
        val code = dialogAfter { charge.click(R.id.tv_charge) }
        // The code goes to the chosen card's phone, masked as 138****0009, not to the account's
        // phone.
        assertEquals("138****0009", code.findViewById<android.widget.TextView>(R.id.tv_phone).text.toString())
        val sms = wallet.lastSms("13800000009")
        // A code picked to differ from the sent one fails and leaves the balance at 500.00.
        assertEquals("充值出现错误", toastAfter { code.enterCode(if (sms == "000000") "111111" else "000000") })
        assertEquals("500.00", wallet.balance("u1"))
        code.enterCode(sms)
        // The right code adds 100, so 500.00 becomes 600.00, and the screen finishes with result
        // code 1 and needFresh set.
        assertTrue(charge.resultNeedFresh())
        assertEquals("600.00", wallet.balance("u1"))
    }

    @Test fun chargeNeedsFiveAndWithoutCardGoesToAlipayWhichAnswersUnpaid() {
        wallet.cards.clear()
        val charge = open(NewChargeMoneyActivity::class.java)
        // Empty, a lone dot and 4.99 are all refused; 5 is the smallest amount accepted.
        assertEquals("充值金额至少5元", toastAfter { charge.click(R.id.tv_charge) })
        charge.type(R.id.et_money, ".")
        assertEquals("充值金额至少5元", toastAfter { charge.click(R.id.tv_charge) })
        charge.type(R.id.et_money, "4.99")
        assertEquals("充值金额至少5元", toastAfter { charge.click(R.id.tv_charge) })
        charge.type(R.id.et_money, "5")
        TestServer.down { assertEquals("充值出现异常", toastAfter { charge.click(R.id.tv_charge) }) }
        // With no card the charge goes the Alipay way; the toast starts with the payment-failed
        // text and the single order stays unpaid.
        assertTrue(toastAfter { charge.click(R.id.tv_charge) }.startsWith("支付失败"))
        val order = wallet.orders.values.single()
        assertEquals(listOf("100001", "0", false), listOf(order.userId, order.isred, order.paid))
        // compareTo ignores scale, so 5 matches 5.00.
        assertEquals(0, BigDecimal("5").compareTo(order.price))
        assertEquals("500.00", wallet.balance("u1"))
        // The screen stays open after an unpaid charge.
        assertTrue(!charge.isFinishing)
    }
}
