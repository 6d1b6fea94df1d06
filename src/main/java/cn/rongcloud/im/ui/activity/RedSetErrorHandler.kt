/*
 * Error callback that discards the exception and shows a fixed toast message.
 */
package cn.rongcloud.im.ui.activity

import cn.rongcloud.im.utils.ToastUtils

object RedSetErrorHandler : (Exception) -> Unit {
    override fun invoke(exception: Exception) {
        ToastUtils.showToast("出现异常")
    }
}
