/*
 * Checks the password typed into the dialog's password field, then hands it and the dialog to the
 * activity: setPSW when setPsd is true, otherwise checkPSW. An empty entry, or one that is not
 * exactly six characters long (e.g. five), only shows a toast and leaves the dialog open.
 */
package cn.rongcloud.im.ui.activity

import android.app.Dialog
import android.text.TextUtils
import android.view.View
import android.widget.EditText
import cn.rongcloud.im.R
import cn.rongcloud.im.utils.ToastUtils

class InputDialogOkClickListener(private val dialog: Dialog, private val activity: SendRedPacketActivity, private val setPsd: Boolean) : View.OnClickListener {
    override fun onClick(view: View?) {
        val etPsd: EditText = dialog.findViewById(R.id.et_password)
        val password = etPsd.text.toString()
        if (TextUtils.isEmpty(password)) {
            ToastUtils.showToast("密码不能为空")
            return
        }
        if (password.length != 6) {
            ToastUtils.showToast("密码位数不对")
         return
        }
        if (setPsd) {
            activity.setPSW(password, dialog)

        } else activity.checkPSW(password, dialog)
    }

}
