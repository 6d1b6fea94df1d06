/*
 * Shows a screen for sending money to one chat target and then posts a transfer message in the
 * private chat. Tapping the send control asks the server whether a payment password exists, then
 * opens a bottom dialog with a six-digit keypad: code 0 opens set-password mode, and any other
 * code opens entry mode. In entry mode the password is checked first, then the transfer call runs,
 * and only a 200 answer from it leads to the chat message. The activity closes once that message
 * is sent. Each server call blocks inside launch and goes back through runOnUiThread before
 * touching dialogs or toasts.
 */
package cn.rongcloud.im.ui.activity

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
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
import io.rong.imlib.IRongCallback
import io.rong.imlib.RongIMClient
import io.rong.imlib.model.Message

import org.json.JSONObject

class TransferActivity : TitleBaseActivity(), View.OnClickListener {

    /**
     * Filled in onCreate from the "targetId" extra; the empty default never survives creation.
     */
    private var mTargetId: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_transfer)
        titleBar.setTitle("转账")
        // The !! throws if the extra is absent, so the screen must be opened through startIntent
        // or with that extra set.
        mTargetId = intent.getStringExtra("targetId")!!
        initListener()
    }

    private fun initListener() {
        findViewById<TextView>(R.id.tv_send_money).setOnClickListener(this)
    }

    override fun onClick(view: View) {
        when (view.id) {
            R.id.tv_send_money -> {
                // The dialog's mode depends on the server's answer, so the check must finish
                // before any password can be typed.
                checkHadSetPSD()
            }
        }
    }

    /**
     * 查询是否已设置支付密码，并弹出对应的支付密码框
     */
    private fun checkHadSetPSD() {
        val currentUserId = RongIM.getInstance().currentUserId
        launch({
            run {
                // blockingFirst waits inside launch, off the main thread. Views and toasts are
                // touched only inside runOnUiThread.
                val body = NetworkService.apiService.checkHadSetPSD(currentUserId).blockingFirst()
                val jsonObject = JSONObject(body.string())
                runOnUiThread {
                    val code = jsonObject.getInt("code")
                    // Code 0 gives showPayDialog(true), titled "设置支付密码"; any other code, 200
                    // included, gives entry mode.
                    showPayDialog(code==0)
                }
            }
        },
                {
                    ToastUtils.showToast("出现异常")
                }
        )
    }

    /**
     * 显示支付密码弹框
     *      setPsd true 设置密码  false 验证密码
     */
    fun showPayDialog(setPSD: Boolean) {
        // Holds the digits typed so far; it is local to this call, so every dialog starts empty.
        var password = ""
        val dialog = Dialog(this)
        dialog.setContentView(R.layout.dialog_wallet_pay)
        UiUtils.setBottomDialog(dialog)
        val ivClose = dialog.findViewById<ImageView>(R.id.tv_cancel)
        ivClose.setOnClickListener {
            dialog.dismiss()
        }
        val layout = dialog.findViewById<InputCheckPasswordLayout>(R.id.input_layout)
        val softInput = dialog.findViewById<SoftInputLayout>(R.id.soft_input)
        softInput.setOnItemClickListener(object : SoftInputLayout.OnItemClickListener {
            override fun clickItem(content: String) {
                // An empty key means delete: "123" becomes "12" and the dot at index 2 is hidden.
                if (TextUtils.isEmpty(content)) {
                    if (TextUtils.isEmpty(password)) {
                        // Delete on an empty password does nothing, which keeps substring from
                        // getting an end of -1.
                        return
                    } else {
                        password = password.substring(0, password.length - 1)
                        layout.setItemVisible(password.length, View.GONE)
                    }
                } else {
                    password = password + content
                    // The dot index is the new length minus one, so the third digit lights index
                    // 2.
                    layout.setItemVisible(password.length - 1, View.VISIBLE)
                    // At six digits the dialog is closed at once; setPSW or checkPSW still
                    // receives it and calls dismiss again on success.
                    if (password.length == 6) {
                        dialog.dismiss()
                        if (setPSD) {
                            setPSW(password, dialog)
                        } else {
                            checkPSW(password, dialog)
                        }
                    }
                }
            }
        })
        dialog.findViewById<TextView>(R.id.tv_0).text=if(setPSD)"设置支付密码" else "输入支付密码"
        // Entry mode shows the amount copied from the activity's field when the dialog opens. Set
        // mode hides the amount and wallet views instead.
        if (!setPSD) {
            dialog.findViewById<TextView>(R.id.tv_title).text = "钱数"
            val tvMoney = dialog.findViewById<TextView>(R.id.tv_money)
            // This is the activity's findViewById, not the dialog's, because et_money lives on the
            // screen.
            val etMoney = findViewById<EditText>(R.id.et_money)
            tvMoney.text = etMoney.text.toString()
        }else{
            dialog.findViewById<TextView>(R.id.tv_money_before).visibility=View.GONE
            dialog.findViewById<TextView>(R.id.tv_content).visibility=View.GONE
            dialog.findViewById<ImageView>(R.id.iv_wallet).visibility=View.GONE
            dialog.findViewById<TextView>(R.id.tv_1).visibility=View.GONE
        }
        dialog.show()
    }

    private fun setPSW(password: String, dialog: Dialog) {
        launch({
            run {
                val body = NetworkService.apiService.setPSD(
                        IMManager.getInstance().currentId,
                        password).blockingFirst()
                val jsonObject = JSONObject(body.string())
                runOnUiThread {
                    // Setting the password counts only 200 as success, unlike the 0 the existence
                    // check looks for.
                    if (jsonObject.getInt("code") == 200) {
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

    private fun checkPSW(password: String, dialog: Dialog) {
        launch({
            run {
                val body = NetworkService.apiService.checkPSD(IMManager.getInstance().currentId, password).blockingFirst()
                val jsonObject = JSONObject(body.string())
                runOnUiThread {
                    if (jsonObject.getInt("code") == 200) {
                        // The checked password is passed on, and transfer sends it again together
                        // with the amount.
                        transfer(dialog, password)
                    } else {
                        ToastUtils.showToast("支付失败")
                    }
                }
            }
        }, {
            ToastUtils.showToast("支付出现异常")
        })
    }

    fun transfer(dialog: Dialog, password: String) {
        // The amount is read as raw text on the UI thread before launch. It is not parsed here,
        // and the same string later becomes the message extra.
        val money = findViewById<EditText>(R.id.et_money).text.toString()
        launch({
            run {
                val body = NetworkService.apiService.transfer(
                        IMManager.getInstance().currentId,
                        intent.getStringExtra("targetId")!!,
                        money,
                        password
                ).blockingFirst()
                val jsonObject = JSONObject(body.string())
                runOnUiThread {
                    if (jsonObject.getInt("code") == 200) {
                        // The chat message is sent only after the transfer call answers 200, with
                        // the amount that was transferred.
                        transferSingle(money, dialog)
                    } else {
                        ToastUtils.showToast("支付失败")
                    }
                }

            }
        }, {
            ToastUtils.showToast("支付出现异常")
        })
    }

    fun transferSingle(extra: String, dialog: Dialog) {
        IMManager.getInstance()
                .transferMessageToPrivate(intent.getStringExtra("targetId"), extra, object : IRongCallback.ISendMessageCallback {
                    override fun onAttached(p0: Message?) {

                    }

                    // The screen closes only after the message is sent. On error it stays open
                    // with a toast, even though the transfer call has already returned 200.
                    override fun onSuccess(p0: Message?) {
                        dialog.dismiss()
                        finish()
                    }

                    override fun onError(p0: Message?, p1: RongIMClient.ErrorCode?) {
                        ToastUtils.showToast("支付失败")
                    }

                })
    }


    companion object {
        /**
         * Puts the targetId that onCreate requires, and isToMulti, into the intent.
         */
        fun startIntent(context: Context, targetId: String, isToMulti: Boolean) {
            val intent = Intent(context, TransferActivity::class.java)
            intent.putExtra("targetId", targetId)
            intent.putExtra("isToMulti", isToMulti)
            context.startActivity(intent)
        }
    }
}
