package cn.rongcloud.im.im.message;

import io.rong.imlib.model.MessageContent;

/** A transfer: content is the conversation list's summary, extra the amount in yuan. */
public class TransferMessage extends MessageContent {
    private final String content;
    private final String extra;

    public TransferMessage(String content, String extra) {
        this.content = content;
        this.extra = extra;
    }

    public String getContent() {
        return content;
    }

    public String getExtra() {
        return extra;
    }
}
