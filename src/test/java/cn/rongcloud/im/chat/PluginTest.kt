/*
 * Opens conversation screens with the kit's extras and taps "+" to check which plugins show and
 * what they start: transfer and red packet in a private chat, only red packet in a group, and
 * neither when the stored displayRedPacket flag is "0". The last case signs in as u2 and edits
 * group g1 on the IM server, so muting blocks the packet plugin with a toast until manager rights
 * lift the block.
 */
package cn.rongcloud.im.chat

import cn.rongcloud.im.ui.activity.SendRedPacketActivity
import cn.rongcloud.im.ui.activity.TransferActivity
import cn.rongcloud.im.texts
import io.rong.imlib.IMServer
import io.rong.imlib.model.Conversation.ConversationType.GROUP
import io.rong.imlib.model.Conversation.ConversationType.PRIVATE
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class PluginTest : ChatTest() {
    @Test fun pluginsOpenTheirScreensForTheChat() {
        val private = chat(PRIVATE, "u2")
        val transfer = plugin(private, "转账")!!
        assertEquals(TransferActivity::class.java.name, transfer.component!!.className)
        assertEquals("u2", transfer.getStringExtra("targetId"))
        val packet = plugin(private, "红包")!!
        assertEquals(SendRedPacketActivity::class.java.name, packet.component!!.className)
        // Each boolean is read with the opposite default, so an absent extra fails the check.
        assertFalse(packet.getBooleanExtra("isToMulti", true))
        val group = plugin(chat(GROUP, "g1"), "红包")!!
        assertEquals("g1", group.getStringExtra("targetId"))
        assertTrue(group.getBooleanExtra("isToMulti", false))
    }

    @Test fun pluginsOpenForAPeerNotYetCached() {
        val chat = chat(PRIVATE, "u9")
        assertEquals(TransferActivity::class.java.name, plugin(chat, "转账")!!.component!!.className)
        assertEquals(SendRedPacketActivity::class.java.name, plugin(chat, "红包")!!.component!!.className)
    }

    @Test fun transferOnlyInPrivateChatsAndNoneWhenSwitchedOff() {
        val group = chat(GROUP, "g1")
        tap(group.window.decorView, "+")
        assertTrue("红包" in texts(group) && "转账" !in texts(group))
        // commit writes at once, so the chat opened next reads the changed flag.
        app.getSharedPreferences("config", 0).edit().putString("displayRedPacket", "0").commit()
        val private = chat(PRIVATE, "u2")
        tap(private.window.decorView, "+")
        assertTrue("红包" !in texts(private) && "转账" !in texts(private))
    }

    @Test fun mutedMemberIsStoppedUnlessManager() {
        signIn("u2")
        val g1 = IMServer.getGroup("g1")!!
        g1.mutedMembers.add("u2")
        // plugin returns null here because no screen was started.
        assertNull(plugin(chat(GROUP, "g1"), "红包"))
        assertEquals("禁言状态，不可操作", toast())
        g1.managers.add("u2")
        assertEquals(SendRedPacketActivity::class.java.name, plugin(chat(GROUP, "g1"), "红包")!!.component!!.className)
    }
}
