package cn.rongcloud.im.im.message;

import io.rong.imlib.model.MessageContent;

/** Asks the group owner to remove a member: extra "memberId,groupId" or "memberId,groupId,text". */
public class RemoveMessage extends MessageContent {
    private final String extra;

    public RemoveMessage(String extra) {
        this.extra = extra;
    }

    public String getExtra() {
        return extra;
    }
}
