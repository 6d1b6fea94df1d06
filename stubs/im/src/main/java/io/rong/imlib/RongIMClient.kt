// Stands in for the IM library's client (io.rong.imlib.RongIMClient): sign-in, sending, the local message
// store and extras, talking to the in-process IMServer.
package io.rong.imlib

import io.rong.imlib.model.Conversation
import io.rong.imlib.model.Group
import io.rong.imlib.model.Message
import io.rong.imlib.model.MessageContent

class RongIMClient private constructor() {
    enum class ErrorCode { TOKEN_INCORRECT, PARAMETER_ERROR, FORBIDDEN }

    abstract class ResultCallback<T> {
        abstract fun onSuccess(t: T)
        abstract fun onError(e: ErrorCode)
    }

    /** Signs in the user whose token this is; onSuccess gets the user id. */
    fun connect(token: String, callback: ResultCallback<String>) {
        IMServer.signIn(token)?.let { callback.onSuccess(it) } ?: callback.onError(ErrorCode.TOKEN_INCORRECT)
    }

    fun getCurrentUserId() = IMServer.currentUserId

    fun sendMessage(type: Conversation.ConversationType, targetId: String, content: MessageContent, callback: IRongCallback.ISendMessageCallback) =
        sendDirectionalMessage(type, targetId, content, null, callback)

    /** In a group, only userIds (null: every member) receive it. Only registered message types go out. */
    fun sendDirectionalMessage(
        type: Conversation.ConversationType, targetId: String, content: MessageContent, userIds: Array<String>?,
        callback: IRongCallback.ISendMessageCallback
    ) {
        if (content.javaClass !in messageTypes) return callback.onError(null, ErrorCode.PARAMETER_ERROR)
        val message = IMServer.post(getCurrentUserId()!!, type, targetId, content, userIds)
        callback.onAttached(message)
        callback.onSuccess(message)
    }

    fun getHistoryMessages(type: Conversation.ConversationType, targetId: String) = IMServer.messages(type, targetId)

    fun getConversationList() = IMServer.conversations()

    fun setMessageExtra(messageId: Int, extra: String, callback: ResultCallback<Boolean>) {
        IMServer.setExtra(messageId, extra)
        callback.onSuccess(true)
    }

    fun getGroup(groupId: String): Group? = IMServer.getGroup(groupId)

    /** Done by the group's owner or a manager; anyone else gets FORBIDDEN. */
    fun removeGroupMembers(groupId: String, userIds: List<String>, callback: ResultCallback<Void?>) =
        if (IMServer.removeMembers(groupId, userIds)) callback.onSuccess(null) else callback.onError(ErrorCode.FORBIDDEN)

    /** Each new message of the signed-in user, sent or received, on the main thread. */
    fun addOnReceiveMessageListener(listener: (Message) -> Unit) = synchronized(IMServer) { IMServer.listeners.add(listener) }

    fun removeOnReceiveMessageListener(listener: (Message) -> Unit) = synchronized(IMServer) { IMServer.listeners.remove(listener) }

    companion object {
        private val instance = RongIMClient()
        private val messageTypes = ArrayList<Class<*>>()

        @JvmStatic fun getInstance() = instance

        /** At the app's start: signed out, no message types, no listeners (the server keeps its data). */
        @JvmStatic fun init() = synchronized(IMServer) {
            messageTypes.clear()
            IMServer.listeners.clear()
            IMServer.currentUserId = null
        }

        @JvmStatic fun registerMessageType(type: Class<out MessageContent>) {
            messageTypes.add(type)
        }
    }
}
