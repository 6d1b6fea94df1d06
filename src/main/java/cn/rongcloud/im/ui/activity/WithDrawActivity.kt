/*
 * Runs a withdrawal screen. The caller passes the current balance as a string extra, and the user
 * enters an amount, an account number and a name. Local checks run before any network call. Once
 * they pass, the server is asked whether a payment password exists, and its reply decides whether
 * a bottom dialog with a six-digit keypad sets a new password or checks the existing one. A
 * checked password leads to the withdrawal request, whose success hands a result back to the
 * calling activity. Each network step blocks on its call inside launch, then switches to the UI
 * thread before touching views or showing toasts.
 */
package cn.rongcloud.im.ui.activity

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.InputType
import android.text.TextUtils
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import cn.rongcloud.im.R
import cn.rongcloud.im.im.IMManager
import cn.rongcloud.im.net.NetworkService
import cn.rongcloud.im.ui.view.InputCheckPasswordLayout
import cn.rongcloud.im.ui.view.SoftInputLayout
import cn.rongcloud.im.utils.ToastUtils
import cn.rongcloud.im.utils.UiUtils
import com.ralrerex.boss.utils.ext.launch
import io.rong.imkit.RongIM
import okhttp3.ResponseBody
import org.json.JSONObject

class WithDrawActivity: TitleBaseActivity() {
    private var mName: String? = null
    /**
     * Holds the balance exactly as the caller passed it. It is shown as text and parsed as a float
     * only when compared.
     */
    private var mMoney: String = ""
    companion object {
        const val REQUEST_CODE = 0
        const val RESULT_CODE = 1
        /**
         * Needs an Activity, not just a Context, because the screen is opened with
         * startActivityForResult. The caller gets REQUEST_CODE 0 back in its result callback.
         */
        fun startIntent(context: Activity, money: String) {
            val intent = Intent(context, WithDrawActivity::class.java)
            intent.putExtra("money", money)
            context.startActivityForResult(intent, REQUEST_CODE)
        }
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_withdraw)
        titleBar.setTitle("提现")
        // The non-null assertion throws if the "money" extra is missing, so this screen must be
        // opened through startIntent.
        mMoney = intent.getStringExtra("money")!!
        var tvTotalMoney = findViewById<TextView>(R.id.tv_total_money)
        tvTotalMoney.setText("零钱余额:$mMoney")

        // Copies the balance string into the amount field unchanged, so a balance of "20.5" fills
        // in "20.5".
        findViewById<TextView>(R.id.tv_withdraw_all).setOnClickListener { findViewById<EditText>(R.id.et_money).setText(mMoney) }
        findViewById<TextView>(R.id.tv_withdraw).setOnClickListener { withDraw() }
        // Allows digits and a decimal point but no sign flag, so a negative amount cannot be
        // typed.
        findViewById<EditText>(R.id.et_money).inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL
    }
    private fun withDraw() {
        var et_money = findViewById<EditText>(R.id.et_money)
        var money = et_money.text.toString()
        money = money.trim()
        if (TextUtils.isEmpty(money)) {
            ToastUtils.showToast("提现金额不能为空")
            return
        }
        // The limits are checked in order: at least 5, at most 10000, then no more than the
        // balance. With a balance of "20", an entry of "30" passes the first two checks and fails
        // the third. An entry that is no number, such as ".", counts as 0.
        if ((money.toFloatOrNull() ?: 0f) < 5) {
            ToastUtils.showToast("提现金额至少是5元")
            return
        }
        // The unchecked toFloat is reached only when the first check parsed the text, because
        // unparsable text counts as 0 and returns earlier.
        if (money.toFloat() > 10000) {
            ToastUtils.showToast("提现金额最多是10000元")
            return
        }
        // The comparison is numeric, so an entry of "20.00" against a balance of "20" passes.
        if (money.toFloat() > mMoney.toFloat()) {
            ToastUtils.showToast("提现金额不能大于可提现金额")
            return
        }
        var etCardNo = findViewById<EditText>(R.id.et_card_no)
        var cardNo = etCardNo.text.toString()
        if (TextUtils.isEmpty(cardNo)) {
            ToastUtils.showToast("支付宝账号不能为空")
            return
        }
        var etName = findViewById<EditText>(R.id.et_name)
        var name = etName.text.toString()
        if (TextUtils.isEmpty(name)) {
            ToastUtils.showToast("请输入持卡人姓名")
            return
        }
       checkHadSetPSD()
    }

    /**
     * Sends the user id from RongIM and reads the integer "code" from the JSON reply. If that key
     * is missing, getInt throws.
     */
    private fun checkHadSetPSD() {
        var userId = RongIM.getInstance().currentUserId
        launch({
            run {
                // blockingFirst waits on the calling thread for the first emitted response, which
                // is why the UI work below is posted with runOnUiThread.
                var result = NetworkService.apiService.checkHadSetPSD(userId).blockingFirst()
                var response = JSONObject(result.string())
                runOnUiThread {
                    val code = response.getInt("code")
                    // code 0 means no payment password has been set yet
                    showPayDialog(code == 0)
                }
            }
        }, {
            ToastUtils.showToast("出现异常")
        })
    }

    /**
     * Builds a new dialog on each call. In both modes, the typed digits are kept only in the local
     * password string that the keypad listener captures.
     */
    fun showPayDialog(setPSD: Boolean) {
        var password = ""
        var payDialog = Dialog(this@WithDrawActivity)
        payDialog.setContentView(R.layout.dialog_wallet_pay)
        UiUtils.setBottomDialog(payDialog)
        payDialog.findViewById<ImageView>(cn.huaxin.ims.R.id.tv_cancel).setOnClickListener { payDialog.dismiss() }
        var inputCheckPasswordLayout = payDialog.findViewById<InputCheckPasswordLayout>(R.id.input_layout)
        var softInputLayout = payDialog.findViewById<SoftInputLayout>(R.id.soft_input)
        softInputLayout.setOnItemClickListener(object : SoftInputLayout.OnItemClickListener {
            override fun clickItem(content: String) {
                // An empty key means delete. For example, "123" becomes "12" and the dot at index
                // 2 is hidden. Deleting with nothing typed does nothing.
                if (TextUtils.isEmpty(content)) {
                    if (TextUtils.isEmpty(password)) return
                    password = password.substring(0, password.length - 1)
                    inputCheckPasswordLayout.setItemVisible(password.length, View.GONE)
                } else {
                    password += content
                    // Adding a key shows the dot at the new last index. For example, "12" plus "3"
                    // has length 3 and reveals index 2.
                    inputCheckPasswordLayout.setItemVisible(password.length - 1, View.VISIBLE)
                    // The sixth digit triggers the server call straight away, so there is no
                    // confirm button and no second entry of a new password.
                    if (password.length == 6) {
                        payDialog.dismiss()

                        if (setPSD) {
                            // 设置
                            setPSW(password, payDialog)
                        } else {
                            checkPSW(password, payDialog)
                        }
                    }
                }
            }
        })
        payDialog.findViewById<TextView>(R.id.tv_0).setText(if (setPSD) "设置支付密码" else "输入支付密码")
        // In check mode, the dialog shows the amount typed in the activity's field. In setup mode,
        // it hides the views that relate to payment.
        if (!setPSD) {

            payDialog.findViewById<TextView>(cn.huaxin.ims.R.id.tv_title).setText("钱数")
            payDialog.findViewById<TextView>(cn.huaxin.ims.R.id.tv_money).setText(findViewById<EditText>(R.id.et_money).text.toString())
        }
        else {
            payDialog.findViewById<TextView>(R.id.tv_money_before).visibility = View.GONE
            payDialog.findViewById<TextView>(cn.huaxin.ims.R.id.tv_content).visibility = View.GONE
            payDialog.findViewById<ImageView>(R.id.iv_wallet).visibility = View.GONE
            payDialog.findViewById<TextView>(R.id.tv_1).visibility = View.GONE
        }
        payDialog.show()
    }

    /**
     * Succeeds only when the reply's code is 200. Either way the user stays on the screen, so
     * after setting a password they must press withdraw again.
     */
    private fun setPSW(password: String, dialog: Dialog) {
        launch({
            run {
                val userId = IMManager.getInstance().currentId
                val result = NetworkService.apiService.setPSD(userId, password).blockingFirst()
                val response = JSONObject(result.string())
                runOnUiThread {
                    val code = response.getInt("code")
                    if (code == 200) {
                        dialog.dismiss()
                        ToastUtils.showToast("设置成功")
                    } else {
                        ToastUtils.showToast("设置失败")
                    }
                }
            }
        }, {
            ToastUtils.showToast("设置密码出现异常")
        })
    }

    /**
     * A code of 200 moves on to the withdrawal request. Any other code shows a failure toast, and
     * the request is not sent.
     */
    private fun checkPSW(password: String, dialog: Dialog) {
        launch({
            run {
                val userId = IMManager.getInstance().currentId
                val result = NetworkService.apiService.checkPSD(userId, password).blockingFirst()
                val response = JSONObject(result.string())
                runOnUiThread {
                    val code = response.getInt("code")
                    if (code == 200) {
                        withDrawMoney(dialog, password)
                    } else {
                        ToastUtils.showToast("提现失败")
                    }
                }
            }
        }, {
            ToastUtils.showToast("提现出现异常")
        })
    }

    /**
     * Reads the user id from the "userInfo" preferences. At request time it also reads the trimmed
     * account number, amount and name from the activity's fields, and sends them with a fixed
     * channel label and the password.
     */
    internal fun withDrawMoney(dialog: Dialog, password: String) {
        val userInfo = getSharedPreferences("userInfo", Context.MODE_PRIVATE)
        var id = userInfo.getString("id", "")

        launch({
            run {
                var result: ResponseBody? = null
                id?.let {
                    result = NetworkService.apiService.newWithDraw(it, findViewById<EditText>(R.id.et_card_no).text.toString().trim(), findViewById<EditText>(R.id.et_money).text.toString().trim(), findViewById<EditText>(R.id.et_name).text.toString().trim(), "支付宝", password).blockingFirst()
                }
                // If the stored id was null, no request is made, and this throws
                // NullPointerException, so that case ends in the same path as a failed call.
                val response = result?.string()?.let {
                    JSONObject(it)
                } ?: throw NullPointerException()

                runOnUiThread {
                    // The dialog is dismissed whatever the code is. Only code 200 sets the result
                    // and closes the activity.
                    dialog.dismiss()
                    val code = response.getInt("code")
                    if (code == 200) {
                        ToastUtils.showToast("提现申请成功，请注意银行信息和余额变动")
                        var intent = Intent()
                        intent.putExtra("needFresh", true)
                        // The needFresh extra tells the caller to reload the balance.
                        setResult(RESULT_CODE, intent)
                        finish()
                    } else {
                        ToastUtils.showToast("提现出现错误")
                    }
                }
            }
        }, {
            // The second block passed to launch also dismisses the dialog before showing its
            // toast, so the dialog is not left open.
            dialog.dismiss()
            ToastUtils.showToast("出现异常")
        })
    }
}
