// Stands in for the IM kit's message item provider base (io.rong.imkit.conversation.messgelist.provider.BaseMessageItemProvider):
// a provider draws one message type's content and summary; the base adds portrait and bubble per mConfig.
package io.rong.imkit.conversation.messgelist.provider

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.text.Spannable
import android.text.SpannableString
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import com.bumptech.glide.Glide
import io.rong.imkit.model.UiMessage
import io.rong.imkit.userinfo.RongUserInfoManager
import io.rong.imkit.widget.adapter.IViewProviderListener
import io.rong.imkit.widget.adapter.ViewHolder
import io.rong.imlib.model.Conversation
import io.rong.imlib.model.Message
import io.rong.imlib.model.MessageContent

abstract class BaseMessageItemProvider<T : MessageContent> {
    class MessageItemProviderConfig {
        @JvmField var showContentBubble = true
        @JvmField var showPortrait = true
        @JvmField var showSummaryWithName = true
    }

    @JvmField protected var mConfig = MessageItemProviderConfig()

    protected abstract fun onCreateMessageContentViewHolder(parent: ViewGroup, viewType: Int): ViewHolder

    protected abstract fun bindMessageContentViewHolder(
        holder: ViewHolder, parentHolder: ViewHolder, t: T, uiMessage: UiMessage, position: Int,
        list: List<UiMessage>, listener: IViewProviderListener<UiMessage>?
    )

    /** True when the provider handled the tap. */
    protected abstract fun onItemClick(
        holder: ViewHolder, t: T, uiMessage: UiMessage, position: Int, list: List<UiMessage>,
        listener: IViewProviderListener<UiMessage>?
    ): Boolean

    protected abstract fun isMessageViewType(messageContent: MessageContent): Boolean

    abstract fun getSummarySpannable(context: Context, t: T): Spannable

    fun isItemViewType(content: MessageContent) = isMessageViewType(content)

    /** One row of the message list: the content, with the sender's portrait beside it; sent ones on the right. */
    @Suppress("UNCHECKED_CAST")
    fun createRow(parent: ViewGroup, item: UiMessage, position: Int, list: List<UiMessage>): View {
        val context = parent.context
        val dp = context.resources.displayMetrics.density
        val sent = item.messageDirection == Message.MessageDirection.SEND
        // The row holds only the portrait and the content view, while the kit's message row also
        // shows the sent time, the sender's name and the send status.
        val row = LinearLayout(context)
        row.gravity = if (sent) Gravity.END else Gravity.START
        val pad = (8 * dp).toInt()
        row.setPadding(pad, pad, pad, pad)
        val holder = onCreateMessageContentViewHolder(row, 0)
        row.addView(holder.itemView)
        if (mConfig.showPortrait) {
            val portrait = ImageView(context)
            RongUserInfoManager.getInstance().getUserInfo(item.senderUserId)?.let { Glide.with(context).load(it.portraitUri).into(portrait) }
            row.addView(portrait, if (sent) 1 else 0, LinearLayout.LayoutParams((40 * dp).toInt(), (40 * dp).toInt()))
        }
        if (mConfig.showContentBubble) {
            holder.itemView.background = GradientDrawable().apply {
                cornerRadius = 6 * dp
                setColor(if (sent) Color.parseColor("#D6EFFF") else Color.WHITE)
            }
        }
        val content = item.content as T
        // The listener argument is null here and in the bind call below, while the kit's message
        // list passes its own IViewProviderListener to providers.
        holder.itemView.setOnClickListener { onItemClick(holder, content, item, position, list, null) }
        bindMessageContentViewHolder(holder, ViewHolder(context, row), content, item, position, list, null)
        return row
    }

    /** The conversation list's line for this message; in a group led by the sender's name when mConfig says so. */
    @Suppress("UNCHECKED_CAST")
    fun getSummary(context: Context, message: Message): Spannable {
        val summary = getSummarySpannable(context, message.content as T)
        if (!mConfig.showSummaryWithName || message.conversationType != Conversation.ConversationType.GROUP || summary.isEmpty()) {
            return summary
        }
        val name = RongUserInfoManager.getInstance().getUserInfo(message.senderUserId)?.name ?: message.senderUserId
        return SpannableString("$name: $summary")
    }
}
