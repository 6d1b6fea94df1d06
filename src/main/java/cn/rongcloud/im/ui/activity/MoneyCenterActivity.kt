/*
 * Shows the current user's balance and sends charge and withdraw taps through a certification
 * check first. onCreate wires each button to its screen and starts the first balance fetch.
 * getBalance stores the server value in mBalance, which getCertification later passes to the
 * withdraw screen. Both requests parse the JSON reply and touch views only inside runOnUiThread.
 * onActivityResult fetches the balance again when a returned result asks for it.
 */
package cn.rongcloud.im.ui.activity

import android.content.Intent
import android.os.Bundle
import cn.rongcloud.im.R
import cn.rongcloud.im.net.NetworkService
import cn.rongcloud.im.utils.ToastUtils
import com.ralrerex.boss.utils.ext.launch
import io.rong.imkit.RongIM
import kotlinx.android.synthetic.main.activity_money_center.*
import org.json.JSONObject

class MoneyCenterActivity : TitleBaseActivity() {
    /**
     * Stays empty until a getBalance call succeeds, so a withdraw tap before that passes "" on.
     */
    var mBalance = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_money_center)
        titleBar.title = "零钱中心"
        tv_charge.setOnClickListener { getCertification() }
        tv_withdraw.setOnClickListener { getCertification(false) }
        siv_red_package_record.setOnClickListener { TotalRedPacketActivity.startIntent(this) }
        siv_transfer_record.setOnClickListener { ChargeRecordActivity.startIntent(this) }
        siv_edit_pwd.setOnClickListener { EditPsdActivity.startIntent(this) }
        siv_forget_pwd.setOnClickListener { ResetPayPsdActivity.startIntent(this) }

        getBalance()
    }

    /**
     * True for the charge button, false for the withdraw button; it only chooses the screen opened
     * after a positive check.
     */
    private fun getCertification(isCharge:Boolean = true) {
        val userId = RongIM.getInstance().currentUserId
        launch({
            run {
                // blockingFirst waits on launch's background thread, so the main thread never
                // blocks on the request.
                val body = NetworkService.apiService.getCertification(userId).blockingFirst()
                val jsonObject = JSONObject(body.string())
                runOnUiThread {
                    if (jsonObject.getInt("code") == 200) {
                        // Only the exact string "1" counts as certified; any other value opens
                        // HomeActivity instead.
                        if (jsonObject.getJSONObject("result").getString("certification")== "1") {
                            if (isCharge){NewChargeMoneyActivity.startIntent(this@MoneyCenterActivity)}
                            else{WithDrawActivity.startIntent(this@MoneyCenterActivity,mBalance)}
                        } else {
                            startActivity(Intent(this@MoneyCenterActivity,HomeActivity::class.java))
                        }
                    } else ToastUtils.showToast("获取获取认证状态出现异常")
                }
            }
        }, {
            ToastUtils.showToast("出现异常")
        })
    }

    private fun getBalance() {
        val userId = RongIM.getInstance().currentUserId
        launch({
            run {
                val body = NetworkService.apiService.getBalance(userId).blockingFirst()
                val jsonObject = JSONObject(body.string())
                runOnUiThread {
                    if (jsonObject.getInt("code") == 200) {
                        // Read as a string, so the server's own formatting is kept, e.g. "12.50"
                        // shows as "￥ 12.50".
                        mBalance = jsonObject.getString("Balance")
                        tv_money.text = "￥ $mBalance"
                    } else ToastUtils.showToast("获取余额出现异常")
                }
            }
        }, {
            ToastUtils.showToast("出现异常")
        })

    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A refresh needs request code 0, result code 1 and an intent; a missing needFresh extra
        // reads as false and skips the fetch.
        if (requestCode == 0 && resultCode == 1 && data != null){
            val needFresh = data.getBooleanExtra("needFresh",false)
            if (needFresh)
                getBalance()
        }
    }
}
