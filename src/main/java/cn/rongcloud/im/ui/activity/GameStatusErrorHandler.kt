/*
 * Error callback that ignores the exception and shows one fixed toast.
 */
package cn.rongcloud.im.ui.activity

import cn.rongcloud.im.utils.ToastUtils

object GameStatusErrorHandler : (Exception) -> Unit {
    override fun invoke(exception: Exception) {
        ToastUtils.showToast("出现异常")
    }
}
