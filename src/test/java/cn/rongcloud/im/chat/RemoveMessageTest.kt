/*
 * Checks how a RemoveMessage is handled; its extra is "member,group" with optional notice text.
 * When the signed-in u1 owns the group, a TransparentActivity is started and finishes, and the
 * member is gone from IMServer's group. New screens do not start that activity again. When the
 * signed-in user is only a manager, the notice shows in the chat, a TransparentActivity still
 * starts and finishes, and membership stays the same.
 */
package cn.rongcloud.im.chat

import cn.rongcloud.im.im.message.RemoveMessage
import cn.rongcloud.im.ui.activity.MainActivity
import cn.rongcloud.im.ui.activity.TransparentActivity
import cn.rongcloud.im.texts
import io.rong.imlib.IMServer
import io.rong.imlib.model.Conversation.ConversationType.GROUP
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class RemoveMessageTest : ChatTest() {
    @Test fun ownerRemovesTheMemberThenTheScreenCloses() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        IMServer.deliver("u2", GROUP, "g1", RemoveMessage("u2,g1"))
        val remove: TransparentActivity = start(shadowOf(main).nextStartedActivity)
        // u2 is gone, leaving only the owner u1.
        assertEquals(listOf("u1"), IMServer.getGroup("g1")!!.members)
        assertTrue(remove.isFinishing)
        // A new main screen and a reopened chat start nothing, so the removal is acted on once.
        assertNull(shadowOf(Robolectric.buildActivity(MainActivity::class.java).setup().get()).nextStartedActivity)
        assertNull(shadowOf(chat(GROUP, "g1")).nextStartedActivity)
    }

    @Test fun nothingHappensWhenNotTheOwner() {
        // u2 is made a manager but not the owner, and the member to remove is added first, so an
        // unchanged list proves nothing was removed.
        signIn("u2")
        val g1 = IMServer.getGroup("g1")!!
        g1.managers.add("u2")
        g1.members.add("7AgMYHDsc")
        IMServer.deliver("u1", GROUP, "g1", RemoveMessage("7AgMYHDsc,g1,客服被移出群聊"))
        val chat = chat(GROUP, "g1")
        assertTrue("客服被移出群聊" in texts(chat))
        val remove: TransparentActivity = start(shadowOf(chat).nextStartedActivity)
        assertEquals(listOf("u1", "u2", "7AgMYHDsc"), g1.members)
        assertTrue(remove.isFinishing)
    }
}
