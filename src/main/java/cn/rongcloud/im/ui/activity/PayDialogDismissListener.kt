/*
 * Click listener that dismisses its dialog on every click, ignoring the view.
 */
package cn.rongcloud.im.ui.activity

import android.app.Dialog
import android.view.View

class PayDialogDismissListener(private val dialog: Dialog) : View.OnClickListener {
    override fun onClick(view: View?) {
        dialog.dismiss()
    }

}
