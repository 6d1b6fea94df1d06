/*
 * Shows one fixed payment-error toast for any exception, ignoring its details.
 */
package cn.rongcloud.im.ui.activity

import cn.rongcloud.im.utils.ToastUtils

fun CheckPswErrorHandler(it: Exception): Unit {
    ToastUtils.showToast("支付出现异常")
}
