// Stands in for the IM library's models (io.rong.imlib.model): users, message bodies, messages as the
// signed-in user sees them, conversations, and groups as the server keeps them.
package io.rong.imlib.model

import android.net.Uri
import java.util.Locale

class UserInfo(val userId: String, val name: String, val portraitUri: Uri)

abstract class MessageContent {
    /** The sender's info carried in the message; null when none was attached. */
    var userInfo: UserInfo? = null
}

/** targetId: the other user in a private chat, the group id in a group; extra: this client's local extra. */
class Message(
    val messageId: Int, val conversationType: Conversation.ConversationType, val targetId: String,
    val senderUserId: String, val messageDirection: MessageDirection, val content: MessageContent,
    val sentTime: Long, val extra: String?
) {
    enum class MessageDirection { SEND, RECEIVE }
}

class Conversation(
    val conversationType: ConversationType, val targetId: String, val conversationTitle: String,
    val latestMessage: Message?
) {
    enum class ConversationType {
        PRIVATE, GROUP, CUSTOMER_SERVICE;

        fun getName(): String = name.lowercase(Locale.US)
    }
}

/** The live sets and list are the server's own state. */
class Group(
    val id: String, val name: String, val ownerId: String, val managers: MutableSet<String>,
    val members: MutableList<String>, val mutedMembers: MutableSet<String>
)
