/*
 * Binds a bank card in two network steps and returns a refresh flag to the caller. The form's
 * bank, card number, name, ID number and phone are checked, then sent in a bind request. A
 * code-200 reply carries a bindCardId, and a dialog then asks for the verification code. The code
 * and that id go in a confirm request. The bank label is filled in onActivityResult, and the user
 * id comes from the "userInfo" preferences.
 */
package cn.rongcloud.im.ui.activity

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.EditText
import android.widget.TextView
import cn.rongcloud.im.R
import cn.rongcloud.im.net.NetworkService
import cn.rongcloud.im.utils.ToastUtils
import cn.rongcloud.im.utils.UiUtils
import com.ralrerex.boss.utils.ext.launch
import kotlinx.android.synthetic.main.activity_bind_card.*
import org.json.JSONObject

/**
 * 绑定银行卡
 */
class BindBankCardActivity:TitleBaseActivity() {

    companion object {
        /**
         * onActivityResult accepts a result only when both codes match this pair. The same
         * RESULT_CODE is what this activity returns to its own caller on success.
         */
        const val REQUEST_CODE = 0
        const val RESULT_CODE = 1
        fun startIntent(context: Activity) {
            context.startActivityForResult(Intent(context, BindBankCardActivity::class.java), REQUEST_CODE)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_bind_card)

        titleBar.setTitle("绑定银行卡")

        tv_select_card.setOnClickListener {
            SelectBankCardActivity.startIntent(this)
        }
        tv_sure_bind.setOnClickListener {
            bindCard()
        }
    }

    private fun bindCard(){
        val bankName = tv_select_card.text.toString()
        // The label still showing the placeholder means no bank was chosen; any other label text
        // is sent as bankName.
        if(bankName == "请选择银行卡"){
            ToastUtils.showToast("请选择银行卡")
            return
        }
        // Checks run in form order, and the first empty field shows its toast and stops the
        // method, so only one message appears per tap.
        val bankCardNo = et_card_no.text.toString()
        if(TextUtils.isEmpty(bankCardNo)){
            ToastUtils.showToast("请输入卡号")
            return
        }

        val name = et_name.text.toString()
        if(TextUtils.isEmpty(name)){
            ToastUtils.showToast("请输入姓名")
            return
        }


        val idCard = et_ic_card.text.toString()
        if(TextUtils.isEmpty(idCard)){
            ToastUtils.showToast("请输入身份证号码")
            return
        }

        val phone = et_phone.text.toString()
        if(TextUtils.isEmpty(phone)){
            ToastUtils.showToast("请输入手机号")
            return
        }
        val sharedPreferences=getSharedPreferences("userInfo",
                Context.MODE_PRIVATE)

        // If the key is absent, id falls back to an empty string.
        val id=sharedPreferences.getString("id","")
        // validTerm is always sent to bindcard as an empty string.
        val validTerm= ""

        launch(
                {
                    // blockingFirst blocks the calling thread, so the request runs in launch's block and
                    // results go back through runOnUiThread.
                    run {
                        val body= id?.let {
                            NetworkService.apiService.bindcard(id,phone,bankCardNo,name,idCard,validTerm,bankName).blockingFirst()
                        }
                        // Success is judged only by the JSON "code" field being 200, not by the
                        // HTTP status alone.
                        val jsonObject= JSONObject(body!!.string())
                        runOnUiThread {
                            if(200== jsonObject.getInt("code")){
                                // bindCardId from this reply is passed on to bindcarConfirm, which
                                // ties the confirm call to this bind attempt.
                                val bindCardId = jsonObject.getString("bindCardId")
                                //第一步发送验证码后弹出输入
                                id?.let { showInputDialog(bindCardId,it) }
                            }else{
                                ToastUtils.showToast("绑卡出现错误")
                            }
                        }
                    }
                },
                {
                    // This toast text differs from the non-200 branch's, so a failed call and a
                    // rejected request show different messages.
                    ToastUtils.showToast("绑卡出现异常")
                }
        )
    }

    fun showInputDialog(bindCardId:String,id:String) {
        val dialog = Dialog(this)
        dialog.setContentView(R.layout.dialog_input_code)
        UiUtils.setCenterDialog(dialog)
        // Characters at indices 3 to 6 become asterisks, so 13812345678 is shown as 138****5678.
        dialog.findViewById<TextView>(R.id.tv_phone).text = et_phone.text.toString().replaceRange(3,7,"****")
        dialog.findViewById<View>(R.id.iv_cancel).setOnClickListener {
            dialog.dismiss()
        }

        dialog.findViewById<View>(cn.huaxin.ims.R.id.tv_sure).setOnClickListener {
            val code = dialog.findViewById<EditText>(R.id.et_code).text.toString()
            // An empty code keeps the dialog open with a toast. A non-empty code starts the
            // confirm request, and the dialog is not dismissed here.
            if(TextUtils.isEmpty(code)){
                ToastUtils.showToast("验证码为空")
                return@setOnClickListener
            }else{
                bindcarConfirm(bindCardId,id,code)
            }
        }
        dialog.show()
    }

    private fun bindcarConfirm(bindCardId:String,id:String,kaptchaCode:String){
        launch(
                {
                    run {
                        val body=NetworkService.apiService.bindcarConfirm(id,bindCardId,kaptchaCode).blockingFirst()
                        val jsonObject=JSONObject(body.string())
                        runOnUiThread {
                            // On a non-200 reply the activity stays open, so the user can enter
                            // another code.
                            if(200== jsonObject.getInt("code")){
                                ToastUtils.showToast("绑卡成功")
                                val resultIntent = Intent()
                                // needRefresh=true travels with RESULT_CODE back to the caller
                                // before this activity finishes.
                                resultIntent.putExtra("needRefresh",true)
                                setResult(RESULT_CODE,resultIntent)
                                finish()
                            }else{
                                ToastUtils.showToast("绑卡出现错误")

                            }
                        }
                    }
                },
                {
                    ToastUtils.showToast("绑卡出现异常")
                }
        )
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_CODE && resultCode== RESULT_CODE) {
            // The returned "name" replaces the placeholder label. bindCard later reads this label
            // as bankName.
            tv_select_card.text = data!!.getStringExtra("name")
        }
    }
}
