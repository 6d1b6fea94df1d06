package cn.rongcloud.im.wallet

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import cn.rongcloud.im.R
import cn.rongcloud.im.waitUntil
import org.junit.Assert.assertEquals
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** Opens a wallet screen as u1, whose display id the Me tab has cached under "id" in "userInfo". */
fun <T : Activity> open(cls: Class<T>, intent: Intent? = null): T {
    RuntimeEnvironment.getApplication().getSharedPreferences("userInfo", Context.MODE_PRIVATE)
        .edit().putString("id", "100001").commit()
    return Robolectric.buildActivity(cls, intent).setup().get()
}

fun Activity.click(id: Int) = findViewById<View>(id).performClick()

/** Runs [action] and waits for the toast it leads to. */
fun toastAfter(action: () -> Unit): String {
    ShadowToast.reset()
    action()
    waitUntil { ShadowToast.getTextOfLatestToast() != null }
    return ShadowToast.getTextOfLatestToast()
}

/** A dialog opened since [action] ran. */
fun dialogAfter(action: () -> Unit): Dialog {
    val before = ShadowDialog.getLatestDialog()
    action()
    waitUntil { ShadowDialog.getLatestDialog().let { it != null && it != before && it.isShowing } }
    return ShadowDialog.getLatestDialog()
}

/** Types the SMS code into the code dialog and confirms. */
fun Dialog.enterCode(code: String) {
    findViewById<EditText>(R.id.et_code).setText(code)
    findViewById<View>(R.id.tv_sure).performClick()
}

fun Activity.resultNeedFresh(): Boolean {
    waitUntil { isFinishing }
    assertEquals(1, shadowOf(this).resultCode)
    return shadowOf(this).resultIntent.getBooleanExtra("needFresh", false)
}

/** Scrolls the list down to its end, as a finger does, and lets it settle. */
fun RecyclerView.scrollToEnd() {
    smoothScrollToPosition(adapter!!.itemCount - 1)
    repeat(40) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)) }
}

fun RecyclerView.rowText(position: Int, id: Int): String {
    scrollToPosition(position)
    waitUntil { findViewHolderForAdapterPosition(position)?.itemView?.findViewById<TextView>(id) != null }
    return findViewHolderForAdapterPosition(position)!!.itemView.findViewById<TextView>(id).text.toString()
}
