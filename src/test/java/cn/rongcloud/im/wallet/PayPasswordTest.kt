/*
 * Tests editing and resetting the six-digit pay password of u1, whose stored password starts as
 * 123456. submit types the two fields and returns the toast that follows the confirm. pass reads
 * the password from the store, so each test can check whether it changed.
 */
package cn.rongcloud.im.wallet

import android.app.Activity
import cn.rongcloud.im.AppTest
import cn.rongcloud.im.R
import cn.rongcloud.im.TestServer
import cn.rongcloud.im.type
import cn.rongcloud.im.ui.activity.EditPsdActivity
import cn.rongcloud.im.ui.activity.ResetPayPsdActivity
import cn.rongcloud.im.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class PayPasswordTest : AppTest() {
    /** Types the two fields (old password or SMS code, new password) and confirms. */
    private fun Activity.submit(first: String, second: String): String {
        type(R.id.et_old_psd, first)
        type(R.id.et_new_psd, second)
        // The toast is the screen's only feedback, so the helper returns it for comparison.
        return toastAfter { click(R.id.tv_sure) }
    }

    /**
     * Read on each access, so it reflects changes made after the test began.
     */
    private val pass get() = wallet.users["u1"]!!.pass

    @Test fun editsThePayPassword() {
        val screen = open(EditPsdActivity::class.java)
        assertEquals("修改成功", screen.submit("123456", "654321"))
        waitUntil { screen.isFinishing }
        assertEquals("654321", pass)
    }

    @Test fun editChecksLengthsSamenessAndTheOldPassword() {
        val screen = open(EditPsdActivity::class.java)
        // The checks run in order: old length, new length, sameness, then the server's check of
        // the old password; the password stays 123456 throughout.
        assertEquals("旧密码长度不对", screen.submit("12345", "654321"))
        assertEquals("新密码长度不对", screen.submit("123456", "65432"))
        assertEquals("新旧密码不能一样", screen.submit("123456", "123456"))
        assertEquals("修改失败", screen.submit("000000", "654321"))
        assertEquals("123456", pass)
    }

    @Test fun resetsThePayPasswordWithTheCodeSentToTheUsersPhone() {
        val screen = open(ResetPayPsdActivity::class.java)
        // The code goes to the account phone 13800000001.
        assertEquals("发送成功", toastAfter { screen.click(R.id.tv_send_code) })
        val sms = wallet.lastSms("13800000001")
        assertEquals("设置成功", screen.submit(sms, "112233"))
        waitUntil { screen.isFinishing }
        assertEquals("112233", pass)
    }

    @Test fun resetChecksItsFieldsAndTheCode() {
        val screen = open(ResetPayPsdActivity::class.java)
        // An empty code is refused before any code was sent.
        assertEquals("验证码为空", screen.submit("", "112233"))
        toastAfter { screen.click(R.id.tv_send_code) }
        val sms = wallet.lastSms("13800000001")
        assertEquals("支付密码为空", screen.submit(sms, ""))
        assertEquals("支付密码位数不够", screen.submit(sms, "11223"))
        // A wrong code is picked to differ from the sent one, and the password stays 123456.
        assertEquals("设置失败", screen.submit(if (sms == "000000") "111111" else "000000", "112233"))
        assertEquals("123456", pass)
    }

    @Test fun resetTakesTheCodeSentToThePhoneAlsoOnAScreenOpenedAgain() {
        // The code is kept by the server for the phone, so a screen opened later can still use it.
        toastAfter { open(ResetPayPsdActivity::class.java).click(R.id.tv_send_code) }
        val screen = open(ResetPayPsdActivity::class.java)
        assertEquals("设置成功", screen.submit(wallet.lastSms("13800000001"), "112233"))
        assertEquals("112233", pass)
    }

    @Test fun resetReportsRequestsThatFail() {
        val screen = open(ResetPayPsdActivity::class.java)
        TestServer.down {
            assertEquals("出现异常", toastAfter { screen.click(R.id.tv_send_code) })
            assertEquals("设置密码出现异常", screen.submit("123456", "112233"))
        }
        // A failed send leaves the send button clickable so it can be tried again.
        assertTrue(screen.findViewById<android.view.View>(R.id.tv_send_code).isClickable)
    }
}
