/*
 * Blocks on checkHadSetPSD for id, then on the UI thread calls showPayDialog with true only when
 * the response code is 0.
 */
package cn.rongcloud.im.ui.activity

import cn.rongcloud.im.net.NetworkService
import org.json.JSONObject

fun SendRedPacketActivity.sendRedPacketAsync(id: String) = run {
    val observable = NetworkService.apiService.checkHadSetPSD(id)
    val res = observable.blockingFirst()
    val json = JSONObject(res.string())
    runOnUiThread {
        val code = json.getInt("code")
        showPayDialog(code == 0)
    }
}
