/*
 * Checks the entered payment password for the current IM user on the server, then continues on the
 * UI thread. It reads the activity's tv_pay_style label to pick a route. If the label contains the
 * marker text, a passed check leads to getPayConfig. Any other label leads to sending the red
 * packet directly, to a group or a single chat depending on mIsToMulti. A failed check shows a
 * toast in both routes.
 */
package cn.rongcloud.im.ui.activity

import android.app.Dialog
import android.widget.TextView

import cn.rongcloud.im.R
import cn.rongcloud.im.im.IMManager
import cn.rongcloud.im.net.NetworkService
import cn.rongcloud.im.utils.ToastUtils

import org.json.JSONObject

class CheckPswTask(private val activity: SendRedPacketActivity, private val password: String, private val dialog: Dialog) {
    fun start() {
        // The network call blocks with blockingFirst, so start() must run inside the caller's
        // launch, off the main thread.
        activity.run {
            val result = NetworkService.apiService.checkPSD(IMManager.getInstance().currentId, password).blockingFirst()
            val jsonObject = JSONObject(result.string())
            activity.runOnUiThread {
                // getInt throws JSONException if the response has no integer "code" field.
                val code = jsonObject.getInt("code")
                val tv_pay_style = activity.findViewById<TextView>(R.id.tv_pay_style)
                // The !! throws if tv_pay_style is missing from the activity's current layout.
                val style = tv_pay_style!!.text.toString()
                // The label text, not the server response, decides the route. The same code check
                // is repeated in each branch.
                if (style.contains("支付宝")) {
                    if (code == 200) {
                        // Both branches make the same call.
                        if (activity.mIsToMulti) {
                            activity.getPayConfig(dialog, password)//发送群组
                        } else {
                            activity.getPayConfig(dialog, password)// 发送单聊
                        }
                    } else {
                        ToastUtils.showToast("支付失败")
                    }
                } else {
                    if (code == 200) {
                        // mIsToMulti chooses group delivery when true and single-chat delivery
                        // when false.
                        if (activity.mIsToMulti) {
                            activity.sendGroupRedPacket(dialog, password)//发送群组
                        } else {
                            activity.sendSingleRedPacket(dialog, password)// 发送单聊
                        }
                    } else {
                        ToastUtils.showToast("支付失败")
                    }
                }
            }
        }
    }
}
