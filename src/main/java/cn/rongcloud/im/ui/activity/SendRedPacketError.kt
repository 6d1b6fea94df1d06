/*
 * Handles any Exception by showing a fixed generic error toast and ignores it.
 */
package cn.rongcloud.im.ui.activity

import cn.rongcloud.im.utils.ToastUtils

internal class SendRedPacketError {

    object SendRedPacketError : (Exception) -> Unit {
        override fun invoke(error: Exception) {
            ToastUtils.showToast("出现异常")
        }
    }
}
