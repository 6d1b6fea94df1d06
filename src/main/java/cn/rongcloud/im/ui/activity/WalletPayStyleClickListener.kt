/*
 * Closes the pay-style dialog on click, then saves a different fixed pay-style string through
 * savePayStyle on the activity's UI thread.
 */
package cn.rongcloud.im.ui.activity

import android.app.Dialog
import android.view.View

class WalletPayStyleClickListener(
    private val dialog: Dialog,
    private val activity: SendRedPacketActivity
) :
    View.OnClickListener {

    override fun onClick(v: View?) {
        dialog.dismiss()
        activity.runOnUiThread {
            activity.savePayStyle("零钱")
        }
    }
}
