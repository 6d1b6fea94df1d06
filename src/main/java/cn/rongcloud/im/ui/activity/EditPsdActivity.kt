/*
 * Lets the current user change a six-character payment password. The confirm button checks both
 * inputs locally, and only input that passes reaches editPsd, which sends the user id with the old
 * and new values and reports the server's code. A 200 code closes the screen; any other code, or
 * the second block given to launch, leaves it open with a toast.
 */
package cn.rongcloud.im.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import cn.rongcloud.im.R
import cn.rongcloud.im.net.NetworkService
import cn.rongcloud.im.utils.ToastUtils
import com.ralrerex.boss.utils.ext.launch
import io.rong.imkit.RongIM
import kotlinx.android.synthetic.main.activity_edit_psd.*
import org.json.JSONObject

class EditPsdActivity : TitleBaseActivity() {

    companion object {
        fun startIntent(context: Context) {
            context.startActivity(Intent(context, EditPsdActivity::class.java))
        }
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_edit_psd)
        titleBar.setTitle("重置支付密码")
        tv_sure.setOnClickListener{
            var old_psd = et_old_psd.text.toString()
            // Checks run in order and stop at the first failure: old length, new length, then
            // equality. For example, old "123456" with new "12345" gets the new-length toast
            // before equality is tested.
            if(!TextUtils.isEmpty(old_psd) && old_psd.length == 6) {
               var new_psd = et_new_psd.text.toString()
                if(!TextUtils.isEmpty(new_psd) && new_psd.length == 6) {
                    if(new_psd == old_psd) {
                        ToastUtils.showToast("新旧密码不能一样")
                        return@setOnClickListener
                    }
                    editPsd(old_psd, new_psd)
                } else {
                    ToastUtils.showToast("新密码长度不对")
                }
            } else {
                ToastUtils.showToast("旧密码长度不对")
            }

        }
    }

    private fun editPsd(old_psd: String, new_psd: String) {
        launch({
            run {
                // blockingFirst waits on this thread for the response before the body is parsed as
                // JSON; getInt throws if "code" is absent.
                val body = NetworkService.apiService.editPSD(RongIM.getInstance().currentUserId, old_psd, new_psd).blockingFirst()
                val jsonObject = JSONObject(body.string())
                runOnUiThread {
                    if (jsonObject.getInt("code") == 200) {
                        ToastUtils.showToast("修改成功")
                        finish()
                    } else {
                        ToastUtils.showToast("修改失败")
                    }
                }
            }
        }, {
            ToastUtils.showToast("出现异常")
        })
    }
}
