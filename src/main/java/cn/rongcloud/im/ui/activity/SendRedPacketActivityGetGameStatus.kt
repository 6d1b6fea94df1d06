/*
 * Asks for the game status of mTargetId and blocks the calling thread until the first response
 * arrives, then sets mOpenGame on the UI thread when gameStatus is "1".
 */
package cn.rongcloud.im.ui.activity

import cn.rongcloud.im.net.NetworkService
import cn.rongcloud.im.utils.ToastUtils
import org.json.JSONObject

fun SendRedPacketActivity.requestGameStatus() {
    run {
        val response = NetworkService.apiService.getGameStatus(mTargetId).blockingFirst()
        val jsonObject = JSONObject(response.string())

        runOnUiThread {
            // Any code other than 200 shows an error toast and leaves mOpenGame unchanged.
            if (jsonObject.getInt("code") == 200) {
                if ("1" == jsonObject.getString("gameStatus")) {
                    mOpenGame = true
                }
            } else {
                ToastUtils.showToast("出现异常了")
            }
        }
    }
}
