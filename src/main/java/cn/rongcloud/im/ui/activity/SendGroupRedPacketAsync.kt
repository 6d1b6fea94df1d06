/*
 * Sends a group red packet request built from the current user id, the intent's targetId and the
 * et_money and et_money_amount texts. On the UI thread it then either passes the returned packet
 * id and the dialog to sendRedPacketGroup or shows a toast.
 */
package cn.rongcloud.im.ui.activity

import android.app.Dialog
import android.widget.EditText
import cn.rongcloud.im.im.IMManager
import cn.rongcloud.im.net.NetworkService
import cn.rongcloud.im.utils.ToastUtils
import org.json.JSONObject

fun SendRedPacketActivity.sendGroupRedPacketAsync(content: String, password: String, isalipay: String, aliPayNo: String,alertDialog: Dialog) = run {
    val observable = NetworkService.apiService.sendGroupRedPacket(IMManager.getInstance().currentId,
        intent.getStringExtra("targetId")!!
        ,findViewById<EditText>(cn.rongcloud.im.R.id.et_money).text.toString(),
        content,
        findViewById<EditText>(cn.rongcloud.im.R.id.et_money_amount).text.toString(),
        password,
        isalipay,
        aliPayNo)
    // Blocks this worker thread until the first response arrives, which is why the whole call sits
    // inside launch.
    val res = observable.blockingFirst()
    // The body is read and parsed on the worker, so only the parsed JSON crosses to the UI thread.
    val json =  JSONObject(res.string())
    runOnUiThread {
        val code = json.getInt("code")
        when (code) {
            200 -> {
                // A 200 response carries the new packet's integer id in data.
                val redPacketId = json.getInt("data")
                 sendRedPacketGroup(redPacketId,alertDialog)
            }
            // -5: balance too low
            -5 -> ToastUtils.showToast("余额不足")
            else -> ToastUtils.showToast("支付失败")
        }
    }
}
