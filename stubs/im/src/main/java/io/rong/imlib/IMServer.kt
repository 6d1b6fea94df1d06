// Stands in for the IM server and the chat app's account and group server, in process: accounts and groups
// seeded from im-seed.json, sign-in by token, messages between users, each user's local message extras.
package io.rong.imlib

import android.os.Handler
import android.os.Looper
import io.rong.imlib.model.Conversation
import io.rong.imlib.model.Conversation.ConversationType
import io.rong.imlib.model.Group
import io.rong.imlib.model.Message
import io.rong.imlib.model.MessageContent
import org.json.JSONArray
import org.json.JSONObject

object IMServer {
    class Account(o: JSONObject) {
        @JvmField val id: String = o.getString("id")
        @JvmField val name: String = o.getString("name")
        @JvmField val portrait: String = o.getString("portrait")
        @JvmField val token: String = o.getString("token")
        @JvmField val phone: String = o.getString("phone")
    }

    private class Record(
        val id: Int, val sender: String, val type: ConversationType, val target: String,
        val content: MessageContent, val receivers: Array<String>?, val time: Long
    )

    private val accounts = LinkedHashMap<String, Account>()
    private val groups = LinkedHashMap<String, Group>()
    private val records = ArrayList<Record>()
    /** "userId/messageId" → that user's local extra. */
    private val extras = HashMap<String, String>()
    internal val listeners = ArrayList<(Message) -> Unit>()
    @Volatile internal var currentUserId: String? = null

    init {
        reset()
    }

    /** The server's data back to the seed, no messages; the signed-in client stays. */
    @JvmStatic @Synchronized fun reset() {
        accounts.clear(); groups.clear(); records.clear(); extras.clear()
        val seed = JSONObject(IMServer::class.java.getResourceAsStream("/im-seed.json")!!.readBytes().toString(Charsets.UTF_8))
        items<JSONObject>(seed.getJSONArray("users")).map { Account(it) }.forEach { accounts[it.id] = it }
        items<JSONObject>(seed.getJSONArray("groups")).forEach { g ->
            groups[g.getString("id")] = Group(g.getString("id"), g.getString("name"), g.getString("owner"),
                items<String>(g.getJSONArray("managers")).toMutableSet(), items<String>(g.getJSONArray("members")).toMutableList(),
                items<String>(g.getJSONArray("muted")).toMutableSet())
        }
    }

    @Suppress("UNCHECKED_CAST")
    private fun <E> items(array: JSONArray) = (0 until array.length()).map { array.get(it) as E }

    /** The seeded account with this id, phone or token; null when none. */
    @JvmStatic @Synchronized fun account(idPhoneOrToken: String) =
        accounts.values.firstOrNull { idPhoneOrToken in listOf(it.id, it.phone, it.token) }

    @JvmStatic @Synchronized fun user(id: String): Account? = accounts[id]

    @JvmStatic @Synchronized fun getGroup(groupId: String): Group? = groups[groupId]

    /** The signed-in user's id, or null for an unknown token. */
    @Synchronized internal fun signIn(token: String): String? {
        currentUserId = accounts.values.firstOrNull { it.token == token }?.id ?: return null
        return currentUserId
    }

    /**
     * A message from senderId as the server delivers it. targetId: the receiving user in a private chat,
     * the group id in a group. Returns the message as the signed-in user sees it (null if not theirs).
     */
    @JvmStatic fun deliver(senderId: String, type: ConversationType, targetId: String, content: MessageContent) =
        post(senderId, type, targetId, content, null)

    /** receivers: in a group, only these members (and the sender) get it; null for all. */
    internal fun post(sender: String, type: ConversationType, target: String, content: MessageContent, receivers: Array<String>?): Message? {
        val seen: Message?
        val notify: List<(Message) -> Unit>
        synchronized(this) {
            val r = Record(records.size + 1, sender, type, target, content, receivers, System.currentTimeMillis())
            records.add(r)
            seen = currentUserId?.let { view(r, it) }
            notify = ArrayList(listeners)
        }
        if (seen != null) {
            val run = Runnable { notify.forEach { it(seen) } }
            if (Looper.myLooper() == Looper.getMainLooper()) run.run() else Handler(Looper.getMainLooper()).post(run)
        }
        return seen
    }

    private fun view(r: Record, me: String): Message? {
        val mine = r.sender == me
        val targetId = if (r.type == ConversationType.GROUP) {
            val g = groups[r.target]
            if (g == null || me !in g.members || !(mine || r.receivers == null || me in r.receivers)) return null
            r.target
        } else {
            if (!mine && r.target != me) return null
            if (mine) r.target else r.sender
        }
        return Message(r.id, r.type, targetId, r.sender,
            if (mine) Message.MessageDirection.SEND else Message.MessageDirection.RECEIVE, r.content, r.time, extras["$me/${r.id}"])
    }

    /** The signed-in user's messages of one conversation, oldest first. */
    @JvmStatic @Synchronized fun messages(type: ConversationType, targetId: String) =
        records.mapNotNull { view(it, currentUserId!!) }.filter { it.conversationType == type && it.targetId == targetId }

    /** The signed-in user's groups and chats, the latest message first. */
    @Synchronized internal fun conversations(): List<Conversation> {
        val me = currentUserId!!
        val map = LinkedHashMap<String, Conversation>()
        groups.values.filter { me in it.members }.forEach { map["GROUP/${it.id}"] = Conversation(ConversationType.GROUP, it.id, it.name, null) }
        records.mapNotNull { view(it, me) }.forEach { m ->
            val title = if (m.conversationType == ConversationType.GROUP) groups[m.targetId]!!.name else accounts[m.targetId]?.name ?: m.targetId
            map["${m.conversationType}/${m.targetId}"] = Conversation(m.conversationType, m.targetId, title, m)
        }
        return map.values.sortedByDescending { it.latestMessage?.sentTime ?: 0 }
    }

    @Synchronized internal fun setExtra(messageId: Int, extra: String) {
        extras["$currentUserId/$messageId"] = extra
    }

    /** The group's owner or a manager removes members; the owner stays. */
    @Synchronized internal fun removeMembers(groupId: String, userIds: List<String>): Boolean {
        val g = groups[groupId]!!
        if (currentUserId != g.ownerId && currentUserId !in g.managers || g.ownerId in userIds) return false
        g.members.removeAll(userIds); g.managers.removeAll(userIds); g.mutedMembers.removeAll(userIds)
        return true
    }
}
