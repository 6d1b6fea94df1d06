package cn.rongcloud.im.ui.activity

import android.app.Dialog
import org.jetbrains.anko.AnkoAsyncContext
import java.lang.ref.WeakReference

/**
 * Runs SetPswTask in the caller's launch, with an async context of this activity as its receiver.
 */
internal fun SendRedPacketActivity.startPasswordSetTask(password: String, dialog: Dialog) {
    run {
        SetPswTask(this@startPasswordSetTask, password, dialog)(AnkoAsyncContext(WeakReference(this@startPasswordSetTask)))
    }

}
