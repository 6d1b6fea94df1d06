/*
 * Click listener that only closes the given dialog and saves no pay style.
 */
package cn.rongcloud.im.ui.activity

import android.app.Dialog
import android.view.View

class PayStyleDismissClickListener(private val dialog: Dialog) :
    View.OnClickListener {

    override fun onClick(v: View?) {
        dialog.dismiss()
    }
}
