/*
 * Handles any Exception with the same payment-error toast as the group handler.
 */
package cn.rongcloud.im.ui.activity

import cn.rongcloud.im.utils.ToastUtils

internal class SendSingleRedPacketError {

    object SendSingleRedPacketError : (Exception) -> Unit {
        override fun invoke(error: Exception) {
            ToastUtils.showToast("支付出现异常")
        }
    }
}
