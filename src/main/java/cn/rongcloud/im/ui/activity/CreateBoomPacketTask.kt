/*
 * Asks the server to create a packet with the given money, boom, count and type values for the
 * current user and the activity's target. It does this with a blocking call, so start() must run
 * off the main thread. On success, the returned packet id is handed to the activity to be sent to
 * the group.
 */
package cn.rongcloud.im.ui.activity

import android.app.Dialog

import cn.rongcloud.im.im.IMManager
import cn.rongcloud.im.net.NetworkService
import cn.rongcloud.im.utils.ToastUtils

import org.json.JSONObject

class CreateBoomPacketTask(private val activity: SendRedPacketActivity, private val money: String, private val boom: String, private val content: String, private val rednum: String, private val boomtype: String, private val type: String?) {
    fun start() {
        activity.run {
            // type must be non-null here.
            val result = NetworkService.apiService.createBoomPacket(IMManager.getInstance().currentId, activity.mTargetId, money, boom, content, rednum, boomtype, type!!).blockingFirst()
            val jsonObject = JSONObject(result.string())
            activity.runOnUiThread {
                val code = jsonObject.getInt("code")
                if (code == 200) {
                    // "data" must hold an integer id here, or getInt throws.
                    val packetId = jsonObject.getInt("data")
                    // A new Dialog is built only to satisfy the parameter. The true flag and boom
                    // value go along with the packet id.
                    activity.sendRedPacketGroup(packetId, Dialog(activity), true, boom)
                } else if (code == -5) {
                    ToastUtils.showToast("积分不足")
                } else {
                    ToastUtils.showToast("出现异常了")
                }
            }
        }
    }
}
