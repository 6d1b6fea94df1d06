/*
 * Reports any exception by showing one fixed toast; the exception itself is never read.
 */
package cn.rongcloud.im.ui.activity

import cn.rongcloud.im.utils.ToastUtils

fun CertificationErrorHandler(it: Exception): Unit {
    ToastUtils.showToast("出现异常")
}
