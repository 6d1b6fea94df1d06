package cn.rongcloud.im.im.message;

import io.rong.imlib.model.MessageContent;

/** A red packet in the four-part form: extra "status/&packetId/&blessing/&senderId". */
public class RedPacketMessage1 extends MessageContent {
    private final String extra;

    public RedPacketMessage1(String extra) {
        this.extra = extra;
    }

    public String getExtra() {
        return extra;
    }
}
