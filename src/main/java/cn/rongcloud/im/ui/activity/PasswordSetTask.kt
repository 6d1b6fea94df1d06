package cn.rongcloud.im.ui.activity

import android.app.Dialog
import org.jetbrains.anko.doAsync

/**
 * Runs SetPswTask on an Anko background thread, passing the async context as its receiver.
 */
internal fun SendRedPacketActivity.startPasswordSetTask(password: String, dialog: Dialog) {
    doAsync {
        SetPswTask(this@startPasswordSetTask, password, dialog)(this)
    }

}
