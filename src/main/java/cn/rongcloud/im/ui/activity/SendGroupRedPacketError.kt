/*
 * Handles any Exception by showing a fixed payment-error toast and ignores the exception.
 */
package cn.rongcloud.im.ui.activity

import cn.rongcloud.im.utils.ToastUtils

internal class SendGroupRedPacketError {

    object SendGroupRedPacketError : (Exception) -> Unit {
        override fun invoke(error: Exception) {
            ToastUtils.showToast("支付出现异常")
        }
    }
}
