/*
 * Robolectric tests for the withdraw screen, opened as the money center opens it with a "money"
 * extra of "500.00". Each test fills the amount, account and name fields and taps withdraw. It
 * then checks the resulting toast or pay-password dialog, and the wallet's state afterwards: the
 * balance of user u1 and the withdrawals it recorded.
 */
package cn.rongcloud.im.wallet

import android.content.Intent
import android.widget.TextView
import cn.rongcloud.im.AppTest
import cn.rongcloud.im.R
import cn.rongcloud.im.TestServer
import cn.rongcloud.im.keypad
import cn.rongcloud.im.text
import cn.rongcloud.im.type
import cn.rongcloud.im.ui.activity.WithDrawActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment

class WithdrawTest : AppTest() {
    /** The screen as the money center opens it, with the balance it showed. */
    private fun withdrawScreen() = open(WithDrawActivity::class.java,
        Intent(RuntimeEnvironment.getApplication(), WithDrawActivity::class.java).putExtra("money", "500.00"))

    /**
     * The default account and name pass their checks, so a test that varies only the amount
     * reaches the amount rules or the password step.
     */
    private fun WithDrawActivity.fill(money: String, account: String = "zhangsan@example.com", name: String = "张三") {
        type(R.id.et_money, money)
        type(R.id.et_card_no, account)
        type(R.id.et_name, name)
    }

    @Test fun withdrawsAfterThePayPasswordOnTheKeypad() {
        val screen = withdrawScreen()
        assertEquals("零钱余额:500.00", screen.text(R.id.tv_total_money))
        screen.fill("120.5")
        // The tv_money line repeats the typed amount as entered ("120.5"), not reformatted to two
        // decimals.
        val pay = dialogAfter { screen.click(R.id.tv_withdraw) }
        assertEquals("输入支付密码", pay.findViewById<TextView>(R.id.tv_0).text.toString())
        assertEquals("120.5", pay.findViewById<TextView>(R.id.tv_money).text.toString())
        pay.keypad("123456")
        // The keypad entry 123456 is accepted as u1's pay password, so the screen reports a result
        // that needs refreshing.
        assertTrue(screen.resultNeedFresh())
        // 500.00 − 120.5 = 379.50, kept to two decimals.
        assertEquals("379.50", wallet.balance("u1"))
        val w = wallet.withdrawals.single()
        assertEquals(listOf("zhangsan@example.com", "张三", "支付宝"), listOf(w.bankCardNum, w.name, w.bankName))
    }

    @Test fun withdrawChecksInOrderThenSetsOrVerifiesThePayPassword() {
        val screen = withdrawScreen()
        // The cases share one screen and run in order. Each fills the earlier fields well enough
        // that only the next rule fails: empty, under 5 (a lone "." counts as under 5, not empty),
        // over 10000, over the 500.00 balance, then empty account, then empty name.
        listOf(listOf("", "", "") to "提现金额不能为空", listOf("4.99", "", "") to "提现金额至少是5元",
            listOf(".", "", "") to "提现金额至少是5元",
            listOf("10000.01", "", "") to "提现金额最多是10000元", listOf("500.01", "", "") to "提现金额不能大于可提现金额",
            listOf("500", "", "") to "支付宝账号不能为空", listOf("500", "a@b.cn", "") to "请输入持卡人姓名")
            .forEach { (input, toast) ->
                screen.fill(input[0], input[1], input[2])
                assertEquals(toast, toastAfter { screen.click(R.id.tv_withdraw) })
            }

        // With no pay password, the next tap opens the set-password dialog instead of the verify
        // dialog.
        wallet.users["u1"]!!.pass = null
        screen.fill("100")
        val set = dialogAfter { screen.click(R.id.tv_withdraw) }
        assertEquals("设置支付密码", set.findViewById<TextView>(R.id.tv_0).text.toString())
        // Setting the password only stores it; no money moves, as the unchanged 500.00 balance
        // confirms later.
        assertEquals("设置成功", toastAfter { set.keypad("654321") })
        assertEquals("654321", wallet.users["u1"]!!.pass)

        val check = dialogAfter { screen.click(R.id.tv_withdraw) }
        // The old password 123456 no longer matches the new 654321, so the withdrawal fails, the
        // balance is untouched and the screen stays open.
        assertEquals("提现失败", toastAfter { check.keypad("123456") })
        assertEquals("500.00", wallet.balance("u1"))
        assertTrue(!screen.isFinishing)
    }

    @Test fun withdrawReportsAFailedPasswordStatusRequest() {
        val screen = withdrawScreen()
        screen.fill("100")
        // The failure is reported while the server is down, before any dialog opens.
        TestServer.down { assertEquals("出现异常", toastAfter { screen.click(R.id.tv_withdraw) }) }
    }
}
