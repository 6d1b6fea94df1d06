// Stands in for the IM kit's conversation screen (io.rong.imkit.conversation.ConversationFragment): the
// conversation's messages, each drawn by its registered provider, and the input panel's plugins.
package io.rong.imkit.conversation

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ScrollView
import androidx.fragment.app.Fragment
import io.rong.imkit.config.RongConfigCenter
import io.rong.imkit.conversation.extension.RongExtension
import io.rong.imkit.model.UiMessage
import io.rong.imlib.RongIMClient
import io.rong.imlib.model.Conversation
import io.rong.imlib.model.Message

/**
 * Unlike the kit's fragment, which lists messages in a RecyclerView, this stub loads every history
 * message at once and adds each one as a plain view inside a ScrollView.
 */
class ConversationFragment : Fragment() {
    private val messages = ArrayList<UiMessage>()
    private lateinit var conversationType: Conversation.ConversationType
    private lateinit var targetId: String
    private lateinit var list: LinearLayout
    lateinit var rongExtension: RongExtension
        private set
    private val listener: (Message) -> Unit = { if (it.conversationType == conversationType && it.targetId == targetId) add(it) }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        conversationType = Conversation.ConversationType.valueOf(requireArguments().getString("ConversationType")!!)
        targetId = requireArguments().getString("targetId")!!
        val root = LinearLayout(requireContext())
        root.orientation = LinearLayout.VERTICAL
        list = LinearLayout(requireContext())
        list.orientation = LinearLayout.VERTICAL
        root.addView(ScrollView(requireContext()).apply { addView(list) }, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f))
        rongExtension = RongExtension(requireContext(), this, conversationType, targetId)
        root.addView(rongExtension)
        messages.clear()
        RongIMClient.getInstance().getHistoryMessages(conversationType, targetId).forEach { add(it) }
        RongIMClient.getInstance().addOnReceiveMessageListener(listener)
        return root
    }

    private fun add(message: Message) {
        val item = UiMessage(message)
        messages.add(item)
        RongConfigCenter.conversationConfig().getProvider(message.content)?.let { list.addView(it.createRow(list, item, messages.size - 1, messages)) }
    }

    override fun onDestroyView() {
        RongIMClient.getInstance().removeOnReceiveMessageListener(listener)
        super.onDestroyView()
    }

    companion object {
        @JvmStatic fun newInstance(type: Conversation.ConversationType, targetId: String) = ConversationFragment().apply {
            arguments = Bundle().apply {
                putString("ConversationType", type.name)
                putString("targetId", targetId)
            }
        }
    }
}
