/*
 * Lets the user top up a balance, either through the Alipay SDK or through a bound bank card
 * confirmed by an SMS code. onCreate calls getData, which takes the first bound card and fills
 * mBindCardId and mPhone. The charge button then chooses getPayConfig and aliPay when no card id
 * is known, or pay, showInputDialog and payConfirm when one is. Each request blocks inside launch
 * and returns to the UI thread through runOnUiThread, while the Alipay result comes back through
 * mHandler; either success returns RESULT_CODE with needFresh set and finishes.
 */
package cn.rongcloud.im.ui.activity

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.text.TextUtils
import android.view.View
import android.widget.EditText
import android.widget.TextView
import cn.rongcloud.im.R
import cn.rongcloud.im.common.PayResult
import cn.rongcloud.im.net.NetworkService
import cn.rongcloud.im.utils.ToastUtils
import cn.rongcloud.im.utils.UiUtils
import com.alipay.sdk.app.PayTask
import com.ralrerex.boss.utils.ext.launch
import org.json.JSONObject

class NewChargeMoneyActivity : TitleBaseActivity() {

    /**
     * Built while the activity is constructed, so it handles messages on the main thread; it
     * receives the result map that aliPay's worker thread posts, and ignores any message not
     * tagged SDK_PAY_FLAG.
     */
    private val mHandler = object : Handler() {
        @SuppressLint("HandlerLeak")
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            if (msg.what == SDK_PAY_FLAG) {
                // The object posted by aliPay is the map returned by payV2, so this cast matches
                // what is sent.
                val payResult = PayResult(msg.obj as Map<String?, String?>)
                val resultStatus = payResult.resultStatus
                // 判断resultStatus 为9000则代表支付成功
                if (TextUtils.equals(resultStatus, "9000")) {
                    ToastUtils.showToast("充值申请成功，请注意支付宝信息和余额变动")
                    val intent = Intent()
                    intent.putExtra("needFresh", true)
                    // The caller gets RESULT_CODE with needFresh=true so it can reload the
                    // balance.
                    setResult(RESULT_CODE, intent)
                    finish()
                } else {
                    ToastUtils.showToast("支付失败$payResult")
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_new_charge_money)
        titleBar.setTitle("充值")
        var et_money = findViewById<EditText>(R.id.et_money)

        findViewById<TextView>(R.id.tv_charge).setOnClickListener {
            val money = et_money.text.toString()

            // Non-numeric input such as "abc" parses to null, counts as 0 and is rejected, as is
            // "4.99"; "5" passes, and the raw string is sent on unchanged.
            if (TextUtils.isEmpty(money) || (money.toFloatOrNull() ?: 0f) < 5) {
                ToastUtils.showToast("充值金额至少5元")
                return@setOnClickListener
            } else {
                // An empty card id means getData has not found a card, or has not returned yet, so
                // the Alipay path is used.
                if (mBindCardId.isEmpty()) getPayConfig(money) else pay(money)
            }

        }
        findViewById<TextView>(R.id.tv_pay_style).setOnClickListener {
            BankCardListActivity.startIntent(this)
        }
        getData()

    }

    /**
     * Starts a bank-card charge for the stored user id; a reply with code 200 carries requestId
     * and paymentOrderId, which the SMS dialog later passes back to payConfirm.
     */
    private fun pay(money: String) {
        val sharedPreferences = getSharedPreferences("userInfo", Context.MODE_PRIVATE)
        val id = sharedPreferences.getString("id", "")

        launch({

            // blockingFirst waits on launch's background thread; every view and toast change
            // goes back through runOnUiThread.
            run {
                val responseBody = id?.let {
                    NetworkService.apiService.charge(mBindCardId, money, it).blockingFirst()
                }
                val responseJson = JSONObject(responseBody!!.string())
                runOnUiThread {
                    if (responseJson.getInt("code") == 200) {
                        val jsonObject = responseJson.getJSONObject("result")
                        showInputDialog(jsonObject.getString("requestId"), jsonObject.getString("paymentOrderId"))
                    } else {
                        ToastUtils.showToast("充值出现错误")
                    }
                }
            }


        }, {
            ToastUtils.showToast("充值出现异常")
        })
    }

    /**
     * The phone shown is masked by position, e.g. "13812345678" becomes "138****5678";
     * replaceRange needs mPhone to hold at least 7 characters.
     */
    internal fun showInputDialog(requestId: String, paymentOrderId: String) {
        val dialog = Dialog(this)
        dialog.setContentView(R.layout.dialog_input_code)
        UiUtils.setCenterDialog(dialog)
        dialog.findViewById<TextView>(R.id.tv_phone).text = mPhone.replaceRange(3, 7, "****")
        dialog.findViewById<View>(R.id.iv_cancel).setOnClickListener { v -> dialog.dismiss() }
        dialog.findViewById<View>(cn.huaxin.ims.R.id.tv_sure).setOnClickListener { v ->
            val code = dialog.findViewById<EditText>(R.id.et_code).text.toString()
            if (TextUtils.isEmpty(code)) {
                ToastUtils.showToast("验证码为空")
            } else {
                payConfirm(requestId, paymentOrderId, code)
            }
        }
        dialog.show()
    }

    /**
     * Completes the bank-card charge by sending the SMS code with both ids from pay; code 200 ends
     * the activity with the same refresh result as an Alipay success.
     */
    private fun payConfirm(requestId: String, paymentOrderId: String, code: String) {
        launch({
            run {
                val responseBody = NetworkService.apiService.payconfirm(requestId, paymentOrderId, code).blockingFirst()
                val responseJson = JSONObject(responseBody.string())
                runOnUiThread {
                    if (responseJson.getInt("code") == 200) {
                        ToastUtils.showToast("充值申请成功，请注意银行信息和余额变动")
                        val intent = Intent()
                        intent.putExtra("needFresh", true)
                        setResult(RESULT_CODE, intent)
                        finish()
                    } else {

                        ToastUtils.showToast("充值出现错误")
                    }
                }
            }
        }, {
            ToastUtils.showToast("充值出现异常")
        })
    }


    /**
     * An empty order string is dropped before any SDK call.
     */
    internal fun aliPay(orderInfo: String) {
        if (TextUtils.isEmpty(orderInfo)) return
        // payV2 blocks until the user finishes in Alipay, so it runs on its own thread, and the
        // result goes through mHandler because toasts and finish must run on the main thread.
        val payRunnable = Runnable {
            // 构造PayTask 对象
            val alipay = PayTask(this@NewChargeMoneyActivity)
            // 调用支付接口，获取支付结果
            val result = alipay.payV2(orderInfo, true)
            val msg = Message()
            msg.what = SDK_PAY_FLAG
            msg.obj = result
            mHandler.sendMessage(msg)
        }
        val payThread = Thread(payRunnable)
        payThread.start()
    }

    /**
     * Asks the server for an Alipay order string for this amount; the reply's "data" field is
     * handed to aliPay on the UI thread.
     */
    private fun getPayConfig(prices: String) {

        val sharedPreferences = getSharedPreferences("userInfo", Context.MODE_PRIVATE)
        val id = sharedPreferences.getString("id", "")!!

        launch({
            run {
                val responseBody = NetworkService.apiService.getPay(prices, id, "0").blockingFirst()
                val data = JSONObject(responseBody.string()).getString("data")

                runOnUiThread {
                    aliPay(data)
                }
            }

        }, {
            ToastUtils.showToast("充值出现异常")
        })


    }

    /**
     * Stays empty until getData or onActivityResult supplies a card; its emptiness picks the
     * Alipay or bank-card path.
     */
    var mBindCardId = ""
    /**
     * Set together with mBindCardId; showInputDialog masks it for display.
     */
    var mPhone = ""

    /**
     * Only the first card in the list is used; the label shows the bank name with the last four
     * digits, e.g. a number ending in 1234 gives "bankName(1234)", so the card number must have at
     * least four characters.
     */
    private fun getData() {
        val sharedPreferences = getSharedPreferences("userInfo", Context.MODE_PRIVATE)
        val id = sharedPreferences.getString("id", "")!!
        launch({
            run {
                val responseBody = NetworkService.apiService.getbindcardList(id).blockingFirst()
                val jsonObject = JSONObject(responseBody.string())
                runOnUiThread {

                    if (200 == jsonObject.getInt("code")) {
                        val result = jsonObject.getJSONArray("result")
                        if (result.length() > 0) {
                            val card = result.get(0) as JSONObject
                            mPhone = card.getString("phoneNumber")
                            mBindCardId = card.getString("bindCardId")
                            val bankCardNumber = card.getString("bankCardNumber")
                            val bankName = card.getString("bankname")
                            findViewById<TextView>(R.id.tv_pay_style).text = "$bankName(${bankCardNumber.substring(bankCardNumber.length - 4, bankCardNumber.length)})"


                        }
                    } else {
                        ToastUtils.showToast("获取银行卡列表出现错误")
                    }
                }
            }
        })
    }


    /**
     * Replaces the current card only when the result carries REQUEST_CODE, RESULT_CODE and data;
     * the extras use the same keys and four-digit label as getData.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_CODE && resultCode == RESULT_CODE && data != null) {
            mPhone = data.getStringExtra("phoneNumber")!!
            mBindCardId = data.getStringExtra("bindCardId")!!
            val bankCardNumber = data.getStringExtra("bankCardNumber")
            val bankName = data.getStringExtra("bankname")
            findViewById<TextView>(R.id.tv_pay_style).text = "$bankName(${bankCardNumber!!.substring(bankCardNumber.length - 4, bankCardNumber.length)})"
        }
    }

    companion object {


        /**
         * Started for result with REQUEST_CODE; success comes back as RESULT_CODE with the
         * needFresh extra.
         */
        fun startIntent(context: Activity) {
            val intent = Intent(context, NewChargeMoneyActivity::class.java)
            context.startActivityForResult(intent, REQUEST_CODE)
        }
        const val REQUEST_CODE = 0
        const val RESULT_CODE = 1
    }

    /**
     * Tags the messages aliPay sends, so mHandler can tell them apart.
     */
    private val SDK_PAY_FLAG = 1

}
