// Stands in for the IM kit's configuration (io.rong.imkit.config.RongConfigCenter): the message item providers.
package io.rong.imkit.config

import io.rong.imkit.conversation.messgelist.provider.BaseMessageItemProvider
import io.rong.imlib.model.MessageContent

object RongConfigCenter {
    private val conversationConfig = ConversationConfig()

    @JvmStatic fun conversationConfig() = conversationConfig

    class ConversationConfig {
        val messageProviders = ArrayList<BaseMessageItemProvider<*>>()

        fun addMessageProvider(provider: BaseMessageItemProvider<*>) {
            messageProviders.add(provider)
        }

        /** The first registered provider that draws this content, or null. */
        fun getProvider(content: MessageContent) = messageProviders.firstOrNull { it.isItemViewType(content) }
    }
}
