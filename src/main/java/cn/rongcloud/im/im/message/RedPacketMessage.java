package cn.rongcloud.im.im.message;

import io.rong.imlib.model.MessageContent;

/** A red packet: extra "status/&packetId/&blessing", e.g. "0/&42/&恭喜发财，大吉大利". */
public class RedPacketMessage extends MessageContent {
    private final String extra;

    public RedPacketMessage(String extra) {
        this.extra = extra;
    }

    public String getExtra() {
        return extra;
    }
}
