package cn.rongcloud.im.ui.activity

import android.app.Dialog
import cn.rongcloud.im.net.NetworkService
import org.jetbrains.anko.doAsync
import org.json.JSONObject

/**
 * Fetches pay data with a fixed "1" argument, then passes the "data" string to getCertification on
 * the UI thread.
 */
fun SendRedPacketActivity.getPayConfig(
    price: String,
    id: String,
    dialog: Dialog,
    password: String
) {
    doAsync {
        val buymusic = NetworkService.apiService.getPay(price, id, "1").blockingFirst()
        val jsonObject = JSONObject(buymusic.string())
        runOnUiThread {
            // Throws if the response has no "data" field.
            getCertification(jsonObject.getString("data"), dialog, password)
        }
    }
}
