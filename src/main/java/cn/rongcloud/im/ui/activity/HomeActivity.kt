package cn.rongcloud.im.ui.activity

import android.os.Bundle
import android.text.TextUtils
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import cn.rongcloud.im.net.NetworkService
import cn.rongcloud.im.utils.ToastUtils
import com.ralrerex.boss.utils.ext.launch
import io.rong.imkit.RongIM
import org.json.JSONObject

/** Real-name certification: name and ID number go to the server, then the screen closes. */
class HomeActivity : TitleBaseActivity() {
    private lateinit var etName: EditText
    private lateinit var etIdCard: EditText

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        etName = EditText(this).apply { hint = "请输入真实姓名" }
        etIdCard = EditText(this).apply { hint = "请输入身份证号" }
        val btnSubmit = Button(this).apply { text = "提交认证" }
        setContentView(LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            addView(etName)
            addView(etIdCard)
            addView(btnSubmit)
        })
        titleBar.title = "实名认证"
        btnSubmit.setOnClickListener { submit() }
    }

    private fun submit() {
        val name = etName.text.toString().trim()
        val idCard = etIdCard.text.toString().trim()
        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(idCard)) {
            ToastUtils.showToast("请填写姓名和身份证号")
            return
        }
        val userId = RongIM.getInstance().currentUserId
        launch({
            run {
                val body = NetworkService.apiService.setCertification(userId, idCard, name).blockingFirst()
                val jsonObject = JSONObject(body.string())
                runOnUiThread {
                    if (jsonObject.getInt("code") == 200) {
                        ToastUtils.showToast("认证成功")
                        finish()
                    } else ToastUtils.showToast("认证失败")
                }
            }
        }, {
            ToastUtils.showToast("出现异常")
        })
    }
}
