/*
 * Lets the user set a new payment password after requesting a verification code. The send button
 * asks the server to text a code to the phone number held in UserCache. The confirm button checks
 * both fields, then posts the current IM user id, the new password and the code. Each request runs
 * inside launch and is read with blockingFirst, and its body is parsed as JSON. Only a "code"
 * field equal to 200 counts as success, and the result toast is shown through runOnUiThread.
 */
package cn.rongcloud.im.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.widget.TextView
import cn.rongcloud.im.R
import cn.rongcloud.im.im.IMManager
import cn.rongcloud.im.net.NetworkService
import cn.rongcloud.im.sp.UserCache
import cn.rongcloud.im.utils.ToastUtils
import com.ralrerex.boss.utils.ext.launch
import kotlinx.android.synthetic.main.activity_reset_pay_psd.*
import org.json.JSONObject

class ResetPayPsdActivity:TitleBaseActivity(){
    companion object {
        fun startIntent(context: Context) {
            context.startActivity(Intent(context, ResetPayPsdActivity::class.java))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_reset_pay_psd)
        titleBar.title = "忘记支付密码"
        // Checks run in order and the first failure stops the click: the code must be non-empty,
        // then the password must be non-empty, then it must be at least six characters.
        tv_sure.setOnClickListener {
            val code = et_old_psd.text.toString()
            if (TextUtils.isEmpty(code)) {
                ToastUtils.showToast("验证码为空")
                return@setOnClickListener
            }
            val password = et_new_psd.text.toString()
            if (TextUtils.isEmpty(password)) {
                ToastUtils.showToast("支付密码为空")
                return@setOnClickListener
            }
            // For example "12345" is rejected and "123456" passes; there is no upper limit and no
            // check on which characters are used.
            if (password.length < 6) {
                ToastUtils.showToast("支付密码位数不够")
                return@setOnClickListener
            }
            setPSW(password, code)
        }
        tv_send_code.setOnClickListener {
            sendCode()
        }
    }


    // The server checks the code against the one it sent to the user's phone
    private fun setPSW(password: String, code: String) {
        // The second lambda given to launch only shows a toast; the screen stays open so the user
        // can retry.
        launch({
            run {
                // blockingFirst waits for the first emitted response, and string() reads the whole
                // body as text for the JSON parser.
                var result = NetworkService.apiService.setPSD(IMManager.getInstance().currentId,password,code).blockingFirst()
                var jsonObject = JSONObject(result.string())
                runOnUiThread {
                    // getInt throws JSONException when the reply has no integer "code" field.
                    if(jsonObject.getInt("code") == 200){
                        ToastUtils.showToast("设置成功")
                        // The screen closes only on a 200 reply; any other code leaves it open
                        // with both fields intact.
                        finish()
                    }else{
                        ToastUtils.showToast("设置失败")
                    }
                }
            }
        },{
            ToastUtils.showToast("设置密码出现异常")
        })
    }

    private fun sendCode() {
        // Stays unclickable while the request is in flight, so repeated taps cannot send several
        // codes.
        tv_send_code.isClickable = false
        var userCache = UserCache(this)
        launch({
            run {
                var result =
                    NetworkService.apiService.sendCode(userCache.userCache.phoneNumber)
                        .blockingFirst()
                var jsonObject = JSONObject(result.string())
                runOnUiThread {
                    if(jsonObject.getInt("code") == 200){
                        ToastUtils.showToast("发送成功")
                    }else{
                        ToastUtils.showToast("发送失败")
                    }
                    // Re-enabled whatever the reply code was, so the user can ask for another
                    // code.
                    tv_send_code.isClickable = true
                }
            }
        },{
            ToastUtils.showToast("出现异常")
            // Re-enables the same send button on the error path.
            findViewById<TextView>(R.id.tv_send_code).isClickable = true
        })
    }
}
