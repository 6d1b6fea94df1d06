// Stands in for the IM kit's input panel (io.rong.imkit.conversation.extension.RongExtension: a "+" button that
// opens the board of plugins the registered extension modules give for the conversation) and its module
// registry (RongExtensionManager).
package io.rong.imkit.conversation.extension

import android.content.Context
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import io.rong.imlib.model.Conversation

class RongExtensionManager private constructor() {
    val extensionModules = ArrayList<IExtensionModule>()

    fun registerExtensionModule(module: IExtensionModule) {
        extensionModules.add(module)
    }

    companion object {
        private val instance = RongExtensionManager()

        @JvmStatic fun getInstance() = instance
    }
}

/**
 * Unlike the kit's input panel, which also has a text box and voice, emoticon and send controls,
 * this stub has only the "+" button and its plugin board, so no message can be typed here.
 */
class RongExtension(
    context: Context, private val fragment: Fragment, val conversationType: Conversation.ConversationType,
    val targetId: String
) : LinearLayout(context) {
    private val board = LinearLayout(context)

    init {
        orientation = VERTICAL
        val pad = (12 * context.resources.displayMetrics.density).toInt()
        addView(TextView(context).apply {
            text = "+"
            textSize = 24f
            gravity = Gravity.END
            setPadding(pad, 0, pad, 0)
            setOnClickListener { if (board.visibility == VISIBLE) collapseExtension() else openBoard() }
        })
        board.setPadding(pad, pad, pad, pad)
        board.visibility = GONE
        addView(board)
    }

    /** The modules are asked each time, so their plugin lists follow the app's settings. */
    private fun openBoard() {
        board.removeAllViews()
        val plugins = RongExtensionManager.getInstance().extensionModules.flatMap { it.getPluginModules(conversationType) ?: emptyList() }
        plugins.forEachIndexed { index, plugin ->
            board.addView(TextView(context).apply {
                text = plugin.obtainTitle(context)
                gravity = Gravity.CENTER
                setCompoundDrawablesWithIntrinsicBounds(null, plugin.obtainDrawable(context), null, null)
                setOnClickListener { plugin.onClick(fragment, this@RongExtension, index) }
            }, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        }
        board.visibility = VISIBLE
    }

    fun collapseExtension() {
        board.visibility = GONE
    }
}
