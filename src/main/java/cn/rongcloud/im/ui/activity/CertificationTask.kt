/*
 * Fetches the current user's certification status with a blocking network call, then switches to
 * the UI thread to act on it. A certified user goes on to the activity's aliPay step with the same
 * order info, dialog and password. Otherwise the dialog is dismissed and HomeActivity is opened.
 */
package cn.rongcloud.im.ui.activity

import android.app.Dialog
import android.content.Intent

import cn.rongcloud.im.net.NetworkService
import cn.rongcloud.im.utils.ToastUtils

import org.json.JSONObject

class CertificationTask(private val activity: SendRedPacketActivity, private val currentUserId: String, private val orderInfo: String, private val dialog: Dialog, private val password: String) {
    fun start() {
        activity.run {
            // blockingFirst holds this thread until the response arrives, so start() must be
            // called off the main thread.
            val body = NetworkService.apiService.getCertification(currentUserId).blockingFirst()
            val jsonObject = JSONObject(body.string())
            activity.runOnUiThread {
                val code = jsonObject.getInt("code")
                if (code == 200) {
                    val result = jsonObject.getJSONObject("result")
                    val certification = result.getString("certification")
                    // The flag is compared as a string, so only the exact text "1" counts as
                    // certified.
                    if (certification == "1") {
                        activity.aliPay(orderInfo, dialog, password)
                    } else {
                        if (dialog.isShowing) {
                            dialog.dismiss()
                        }
                        activity.startActivity(Intent(activity, HomeActivity::class.java))
                    }
                } else {
                    // A non-200 code shows a toast and leaves the dialog open.
                    ToastUtils.showToast("获取获取认证状态出现异常")
                }
            }
        }
    }
}
