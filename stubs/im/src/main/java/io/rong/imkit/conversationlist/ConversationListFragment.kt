// Stands in for the IM kit's conversation list (io.rong.imkit.conversationlist.ConversationListFragment): the
// signed-in user's groups and chats with the latest message's summary; a tap opens the conversation.
package io.rong.imkit.conversationlist

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.fragment.app.Fragment
import io.rong.imkit.RongIM
import io.rong.imkit.config.RongConfigCenter
import io.rong.imlib.RongIMClient
import io.rong.imlib.model.Message

class ConversationListFragment : Fragment() {
    private lateinit var list: LinearLayout
    private val listener: (Message) -> Unit = { refresh() }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        list = LinearLayout(requireContext())
        list.orientation = LinearLayout.VERTICAL
        RongIMClient.getInstance().addOnReceiveMessageListener(listener)
        return ScrollView(requireContext()).apply { addView(list) }
    }

    override fun onResume() {
        super.onResume()
        refresh()
    }

    private fun refresh() {
        val context = requireContext()
        val pad = (12 * context.resources.displayMetrics.density).toInt()
        list.removeAllViews()
        for (conversation in RongIMClient.getInstance().getConversationList()) {
            // Each row holds only the title and the latest message's summary as text, whereas the
            // kit's own list rows also show the portrait, the time and the unread count.
            val row = LinearLayout(context)
            row.orientation = LinearLayout.VERTICAL
            row.setPadding(pad, pad, pad, pad)
            row.addView(TextView(context).apply {
                text = conversation.conversationTitle
                textSize = 16f
                setTextColor(Color.BLACK)
            })
            val latest = conversation.latestMessage
            row.addView(TextView(context).apply {
                text = latest?.let { RongConfigCenter.conversationConfig().getProvider(it.content)?.getSummary(context, it) }
            })
            row.setOnClickListener {
                RongIM.getInstance().startConversation(context, conversation.conversationType, conversation.targetId, conversation.conversationTitle)
            }
            list.addView(row)
        }
    }

    override fun onDestroyView() {
        RongIMClient.getInstance().removeOnReceiveMessageListener(listener)
        super.onDestroyView()
    }
}
