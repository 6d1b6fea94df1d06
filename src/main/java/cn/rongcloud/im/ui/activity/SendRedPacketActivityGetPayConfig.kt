package cn.rongcloud.im.ui.activity

import android.app.Dialog
import cn.rongcloud.im.net.NetworkService
import cn.rongcloud.im.utils.ToastUtils
import org.json.JSONObject

/**
 * Fetches pay data with a fixed "1" argument, then passes the "data" string to getCertification on
 * the UI thread when the code is 200.
 */
fun SendRedPacketActivity.getPayConfig(
    price: String,
    id: String,
    dialog: Dialog,
    password: String
) {
    run {
        val response = NetworkService.apiService.getPay(price, id, "1").blockingFirst()
        val jsonObject = JSONObject(response.string())
        runOnUiThread {
            if (jsonObject.getInt("code") == 200) {
                getCertification(jsonObject.getString("data"), dialog, password)
            } else {
                ToastUtils.showToast("支付失败")
            }
        }
    }
}
