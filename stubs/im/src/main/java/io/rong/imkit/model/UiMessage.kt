// Stands in for the IM kit's displayed message (io.rong.imkit.model.UiMessage).
package io.rong.imkit.model

import io.rong.imlib.model.Message

class UiMessage(val message: Message) {
    val messageId get() = message.messageId
    val conversationType get() = message.conversationType
    val targetId get() = message.targetId
    val senderUserId get() = message.senderUserId
    val messageDirection get() = message.messageDirection
    val content get() = message.content
    val sentTime get() = message.sentTime
    val extra get() = message.extra
}
