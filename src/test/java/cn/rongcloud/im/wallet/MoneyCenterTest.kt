/*
 * Exercises the money center: the balance it shows, the screens its rows open, the reload after a
 * child screen asks for it, and the certification gate in front of charge and withdraw. The tests
 * change the store through wallet and assert labels, started intents and toasts, with
 * TestServer.down for failed requests. The last test sends raw OkHttp requests through the app's
 * signing interceptor and alters the signed URL to check that the server refuses it.
 */
package cn.rongcloud.im.wallet

import android.content.Intent
import cn.rongcloud.im.AppTest
import cn.rongcloud.im.TestServer
import cn.rongcloud.im.R
import cn.rongcloud.im.started
import cn.rongcloud.im.text
import cn.rongcloud.im.clickText
import cn.rongcloud.im.textViews
import cn.rongcloud.im.net.NetworkService
import cn.rongcloud.im.ui.activity.ChargeRecordActivity
import cn.rongcloud.im.ui.activity.EditPsdActivity
import cn.rongcloud.im.ui.activity.HomeActivity
import cn.rongcloud.im.ui.activity.MoneyCenterActivity
import cn.rongcloud.im.ui.activity.NewChargeMoneyActivity
import cn.rongcloud.im.ui.activity.ResetPayPsdActivity
import cn.rongcloud.im.ui.activity.TotalRedPacketActivity
import cn.rongcloud.im.ui.activity.WithDrawActivity
import cn.rongcloud.im.waitUntil
import okhttp3.FormBody
import okhttp3.HttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import java.math.BigDecimal

class MoneyCenterTest : AppTest() {
    @Test fun moneyCenterShowsBalanceOpensItsScreensAndReloadsOnNeedFresh() {
        val center = open(MoneyCenterActivity::class.java)
        // The balance is shown with a yuan sign, a space and two decimals.
        waitUntil { center.text(R.id.tv_money) == "￥ 500.00" }
        center.click(R.id.tv_charge)
        val charge = center.started(NewChargeMoneyActivity::class.java)
        center.click(R.id.tv_withdraw)
        // Withdraw is started with the shown balance as its money extra.
        assertEquals("500.00", center.started(WithDrawActivity::class.java).getStringExtra("money"))
        mapOf(R.id.siv_red_package_record to TotalRedPacketActivity::class.java, R.id.siv_transfer_record to ChargeRecordActivity::class.java,
            R.id.siv_edit_pwd to EditPsdActivity::class.java, R.id.siv_forget_pwd to ResetPayPsdActivity::class.java)
            .forEach { (row, screen) -> center.click(row); center.started(screen) }

        wallet.users["u1"]!!.balance = BigDecimal("600")
        // A result code of 1 with needFresh true makes the center reload, so the store's new 600
        // appears as 600.00.
        shadowOf(center).receiveResult(charge, 1, Intent().putExtra("needFresh", true))
        waitUntil { center.text(R.id.tv_money) == "￥ 600.00" }
    }

    @Test fun uncertifiedUserIsSentToCertificationThenChargeAndWithdrawOpen() {
        // Clearing the real name and id card makes u1 uncertified, so withdraw opens HomeActivity
        // instead.
        wallet.users["u1"]!!.apply { realname = null; idcard = null }
        val center = open(MoneyCenterActivity::class.java)
        center.click(R.id.tv_withdraw)
        center.started(HomeActivity::class.java)
        val home = open(HomeActivity::class.java)
        assertEquals("请填写姓名和身份证号", toastAfter { clickText(home, "提交认证") })
        // The form fields are found by their hint text.
        fun field(hint: String) = textViews(home.window.decorView).first { it.hint?.toString() == hint }
        field("请输入真实姓名").text = "张三"
        field("请输入身份证号").text = "1234"
        // A four-digit id number is refused; the 18-character one ending in X is accepted and
        // stored.
        assertEquals("认证失败", toastAfter { clickText(home, "提交认证") })
        field("请输入身份证号").text = "11010119900101123X"
        assertEquals("认证成功", toastAfter { clickText(home, "提交认证") })
        waitUntil { home.isFinishing }
        assertEquals("11010119900101123X", wallet.users["u1"]!!.idcard)
        // Once certified, charge and withdraw open their own screens.
        center.click(R.id.tv_charge)
        center.started(NewChargeMoneyActivity::class.java)
        center.click(R.id.tv_withdraw)
        center.started(WithDrawActivity::class.java)
    }

    @Test fun moneyCenterAndCertificationReportAFailedNetwork() = TestServer.down {
        // lateinit lets the activity be created inside the toast lambda and used afterwards.
        lateinit var center: MoneyCenterActivity
        assertEquals("出现异常", toastAfter { center = open(MoneyCenterActivity::class.java) })
        assertEquals("出现异常", toastAfter { center.click(R.id.tv_withdraw) })
        val home = open(HomeActivity::class.java)
        // Every hinted field gets a value so the form passes its empty check and sends the
        // request.
        textViews(home.window.decorView).filter { it.hint != null }.forEach { it.text = "张三" }
        assertEquals("出现异常", toastAfter { clickText(home, "提交认证") })
    }

    /** The app signs each request (token over rystr and the path); a request whose token does not fit is refused. */
    @Test fun requestTheServerCannotVerifyIsRefused() {
        fun balance(tamper: (HttpUrl) -> HttpUrl): JSONObject {
            // AddHeaderInterceptor adds the app's token and rystr; the network interceptor runs
            // after it, so tamper alters the already signed URL.
            val client = OkHttpClient.Builder().addInterceptor(NetworkService.AddHeaderInterceptor())
                .addNetworkInterceptor { it.proceed(it.request().newBuilder().url(tamper(it.request().url())).build()) }.build()
            val request = Request.Builder().url(System.getProperty("api.base.url") + "Wallet/getBalance")
                .post(FormBody.Builder().add("userId", "u1").build()).build()
            return JSONObject(client.newCall(request).execute().body()!!.string())
        }
        // Untouched, the signed request returns the balance.
        assertEquals("500.00", balance { it }.getString("Balance"))
        // Prefixing rystr, reversing the token or dropping it must each be refused with the
        // signature error.
        val refused = listOf<(HttpUrl) -> HttpUrl>(
            { it.newBuilder().setQueryParameter("rystr", "1" + it.queryParameter("rystr")).build() },
            { it.newBuilder().setQueryParameter("token", it.queryParameter("token")!!.reversed()).build() },
            { it.newBuilder().removeAllQueryParameters("token").build() })
        refused.forEach { assertEquals("签名错误", balance(it).getString("msg")) }
    }
}
