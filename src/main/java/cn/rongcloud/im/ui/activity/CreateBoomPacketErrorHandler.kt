/*
 * Shows one fixed error toast for any exception, ignoring its details.
 */
package cn.rongcloud.im.ui.activity

import cn.rongcloud.im.utils.ToastUtils

fun CreateBoomPacketErrorHandler(it: Exception): Unit {
    ToastUtils.showToast("出现异常")
}
