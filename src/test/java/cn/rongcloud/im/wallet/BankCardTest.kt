/*
 * Covers binding a bank card: the card list, the bind form, the bank picker and the SMS-code
 * dialog, all backed by the wallet server's store reached through wallet. bindScreen walks list,
 * bind form and picker in turn and forwards the picker's result by hand, because Robolectric
 * builds every screen on its own; fill then types the four fields in a fixed order. Tests check
 * what the list shows after a bind, which toast each missing field or a bad code gives, and the
 * failure toasts when requests fail.
 */
package cn.rongcloud.im.wallet

import android.content.Intent
import android.widget.ImageView
import android.widget.ListView
import androidx.recyclerview.widget.RecyclerView
import cn.rongcloud.im.AppTest
import cn.rongcloud.im.R
import cn.rongcloud.im.TestServer
import cn.rongcloud.im.started
import cn.rongcloud.im.text
import cn.rongcloud.im.type
import cn.rongcloud.im.ui.activity.BankCardListActivity
import cn.rongcloud.im.ui.activity.BindBankCardActivity
import cn.rongcloud.im.ui.activity.SelectBankCardActivity
import cn.rongcloud.im.ui.adapter.BaseAdapter
import cn.rongcloud.im.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class BankCardTest : AppTest() {
    /**
     * Returns the drawable resource id the row's bank logo was created from, so it can be compared
     * with R.drawable ids.
     */
    private fun RecyclerView.logo(position: Int) = shadowOf(findViewHolderForAdapterPosition(position)!!.itemView
        .findViewById<ImageView>(R.id.iv_picture).drawable).createdFromResId

    /** Bind opened from the list, the bank picked in SelectBankCardActivity, fields filled. */
    private fun bindScreen(list: BankCardListActivity): Pair<Intent, BindBankCardActivity> {
        list.click(R.id.tv_add_bank)
        val bindIntent = list.started(BindBankCardActivity::class.java)
        val bind = Robolectric.buildActivity(BindBankCardActivity::class.java, bindIntent).setup().get()
        bind.click(R.id.tv_select_card)
        val selectIntent = bind.started(SelectBankCardActivity::class.java)
        val select = Robolectric.buildActivity(SelectBankCardActivity::class.java, selectIntent).setup().get()
        val banks = select.findViewById<ListView>(R.id.lv)
        // The bank is found by name so the test does not depend on the picker's order; first
        // throws if no row has that name.
        val at = (0 until banks.adapter.count).first { (banks.adapter.getItem(it) as Map<*, *>)["name"] == "建设银行" }
        // The click is made by position alone, passing no row view.
        banks.performItemClick(null, at, at.toLong())
        // The picker's result is handed to the bind screen here; without it the bank label would
        // stay unset.
        shadowOf(bind).receiveResult(selectIntent, shadowOf(select).resultCode, shadowOf(select).resultIntent)
        return bindIntent to bind
    }

    /**
     * A linked map keeps insertion order, which the empty-field test relies on to pair each field
     * with its toast.
     */
    private val fields = linkedMapOf(R.id.et_card_no to "6217000000004321", R.id.et_name to "张三",
        R.id.et_ic_card to "110101199001011234", R.id.et_phone to "13900000000")

    private fun BindBankCardActivity.fill() = fields.forEach { (id, value) -> type(id, value) }

    @Test fun bindsACardOfTheChosenBankAndTheListShowsIt() {
        val list = open(BankCardListActivity::class.java)
        val rows = list.findViewById<RecyclerView>(R.id.recycler)
        // The seeded card ends in 1234; only those last four digits are shown, followed by that
        // bank's limits.
        assertEquals("(****1234)单笔1万/单日5万", rows.rowText(0, R.id.tv_describe))
        assertEquals(R.drawable.gongshang, rows.logo(0))
        val (bindIntent, bind) = bindScreen(list)
        assertEquals("建设银行", bind.text(R.id.tv_select_card))
        bind.fill()
        // Confirming with every field set opens the code dialog, which masks the middle four
        // digits: 13900000000 becomes 139****0000.
        val code = dialogAfter { bind.click(R.id.tv_sure_bind) }
        assertEquals("139****0000", code.findViewById<android.widget.TextView>(R.id.tv_phone).text.toString())
        // The code is the store's last SMS for the phone typed into the form.
        code.enterCode(wallet.lastSms("13900000000"))
        waitUntil { bind.isFinishing }
        // The bind screen finishes itself; its result must be passed back to the list, which then
        // reloads and shows two cards.
        shadowOf(list).receiveResult(bindIntent, shadowOf(bind).resultCode, shadowOf(bind).resultIntent)
        waitUntil { rows.adapter!!.itemCount == 2 }
        assertEquals("建设银行", rows.rowText(1, R.id.tv_name))
        assertEquals("(****4321)单笔1万/单日1万", rows.rowText(1, R.id.tv_describe))
        assertEquals(R.drawable.jianshe, rows.logo(1))
    }

    @Test fun bindRefusesEachEmptyFieldInTurnAndAWrongCode() {
        val list = open(BankCardListActivity::class.java)
        val bind = open(BindBankCardActivity::class.java)
        // With no bank chosen that refusal comes before any field check.
        assertEquals("请选择银行卡", toastAfter { bind.click(R.id.tv_sure_bind) })
        val (_, chosen) = bindScreen(list)
        val toasts = listOf("请输入卡号", "请输入姓名", "请输入身份证号码", "请输入手机号")
        // Each confirm reports the first field still empty and then fills it, so the toasts follow
        // the field order: card number, name, id number, phone.
        fields.keys.zip(toasts).forEach { (id, toast) ->
            assertEquals(toast, toastAfter { chosen.click(R.id.tv_sure_bind) })
            chosen.type(id, fields[id]!!)
        }
        val code = dialogAfter { chosen.click(R.id.tv_sure_bind) }
        // The wrong code is picked to differ from the real one whatever it is; afterwards the list
        // still holds only the seeded card.
        assertEquals("绑卡出现错误", toastAfter { code.enterCode(if (wallet.lastSms("13900000000") == "000000") "1" else "000000") })
        val rows = open(BankCardListActivity::class.java).findViewById<RecyclerView>(R.id.recycler)
        assertEquals("工商银行", rows.rowText(0, R.id.tv_name))
        assertEquals(1, (rows.adapter as BaseAdapter).mDatas.size)
    }

    @Test fun cardListBindAndConfirmReportFailedRequests() {
        // The list load, the bind request and the code confirmation each show their own failure
        // toast while requests fail.
        TestServer.down { assertEquals("获取银行卡列表出现异常", toastAfter { open(BankCardListActivity::class.java) }) }
        val (_, bind) = bindScreen(open(BankCardListActivity::class.java))
        bind.fill()
        TestServer.down { assertEquals("绑卡出现异常", toastAfter { bind.click(R.id.tv_sure_bind) }) }
        // Outside the down block the same form reaches the code dialog, so the last failure covers
        // the confirm step alone.
        val code = dialogAfter { bind.click(R.id.tv_sure_bind) }
        TestServer.down { assertEquals("绑卡出现异常", toastAfter { code.enterCode("000000") }) }
    }
}
