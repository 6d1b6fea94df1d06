/*
 * Sends a one-to-one red packet request with the current user id, the intent's targetId and the
 * et_money text, blocking the calling thread. On the UI thread it then passes the returned packet
 * id and the dialog to sendRedPacketSingle.
 */
package cn.rongcloud.im.ui.activity

import android.app.Dialog
import android.widget.EditText
import cn.rongcloud.im.im.IMManager
import cn.rongcloud.im.net.NetworkService
import cn.rongcloud.im.utils.ToastUtils
import org.json.JSONObject

fun SendRedPacketActivity.sendSingleRedPacketAsync(content: String, password: String, isalipay:String, aliPayNo:String, alertDialog: Dialog) = run {

    val observable = NetworkService.apiService.sendSingleRedPacket(IMManager.getInstance().currentId, intent.getStringExtra("targetId")!!, findViewById<EditText>(cn.rongcloud.im.R.id.et_money).text.toString(), content, password,isalipay,aliPayNo)
    val res = observable.blockingFirst()
    val json = JSONObject(res.string())
    runOnUiThread {
        val code = json.getInt("code")
        // Unlike the group send, there is no -5 branch, so every non-200 code gets the same
        // failure toast.
        when (code) {
            200 -> {
                val redPacketId = json.getInt("data")
                sendRedPacketSingle(redPacketId,alertDialog)
            }
            else -> ToastUtils.showToast("支付失败")
        }
    }
}
