/*
 * Error callback that reports any exception only as a toast.
 */
package cn.rongcloud.im.ui.activity

import cn.rongcloud.im.utils.ToastUtils

object SetPswErrorHandler : (Exception) -> Unit {
    override fun invoke(it: Exception) {
        ToastUtils.showToast("设置密码出现异常")
    }

}
