package cn.rongcloud.im.im;

import android.content.Context;

import cn.rongcloud.im.im.message.RedPacketMessage;
import cn.rongcloud.im.im.message.RedPacketMessage1;
import cn.rongcloud.im.im.message.RemoveMessage;
import cn.rongcloud.im.im.message.TransferMessage;
import cn.rongcloud.im.im.message.TransferMessage1;
import cn.rongcloud.im.im.plugin.RedPacketExtensionModule;
import cn.rongcloud.im.im.plugin.TransferExtensionModule;
import cn.rongcloud.im.im.provider.RedPacketMessageItemProvider;
import cn.rongcloud.im.im.provider.RedPacketMessageItemProvider1;
import cn.rongcloud.im.im.provider.RemoveMessageItemProvider;
import cn.rongcloud.im.im.provider.TransferMessageItemProvider;
import cn.rongcloud.im.im.provider.TransferMessageItemProvider1;
import cn.rongcloud.im.model.UserCacheInfo;
import cn.rongcloud.im.sp.UserCache;
import cn.rongcloud.im.ui.activity.ConversationActivity;

import io.rong.imkit.RongIM;
import io.rong.imkit.config.RongConfigCenter;
import io.rong.imkit.conversation.extension.RongExtensionManager;
import io.rong.imlib.IMServer;
import io.rong.imlib.IRongCallback;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

/** The app's side of the IM kit: what it registers at start, the sign-in, and the messages it sends. */
public class IMManager {
    private static final IMManager instance = new IMManager();

    public static IMManager getInstance() {
        return instance;
    }

    /** Registers the app's plugins, message types and item providers, then signs in. */
    public void init(Context context) {
        RongIM.init();
        RongIM.setConversationActivity(ConversationActivity.class);
        RongExtensionManager.getInstance().registerExtensionModule(new RedPacketExtensionModule());
        RongExtensionManager.getInstance().registerExtensionModule(new TransferExtensionModule());
        RongIMClient.registerMessageType(RedPacketMessage.class);
        RongIMClient.registerMessageType(RedPacketMessage1.class);
        RongIMClient.registerMessageType(TransferMessage.class);
        RongIMClient.registerMessageType(TransferMessage1.class);
        RongIMClient.registerMessageType(RemoveMessage.class);
        RongConfigCenter.ConversationConfig config = RongConfigCenter.conversationConfig();
        config.addMessageProvider(new RedPacketMessageItemProvider());
        config.addMessageProvider(new RedPacketMessageItemProvider1());
        config.addMessageProvider(new TransferMessageItemProvider());
        config.addMessageProvider(new TransferMessageItemProvider1());
        config.addMessageProvider(new RemoveMessageItemProvider());
        signIn(context, System.getProperty("im.user", "u1"));
    }

    /**
     * Signs in a seeded account (its id, phone or token) and caches it as a login would. The IM server
     * stand-in answers the account lookup in place of the app server's login.
     */
    private void signIn(Context context, String user) {
        IMServer.Account account = IMServer.account(user);
        RongIMClient.getInstance().connect(account.token, new RongIMClient.ResultCallback<String>() {
            @Override
            public void onSuccess(String userId) {
                new UserCache(context).saveUserCache(new UserCacheInfo(userId, account.phone));
            }

            @Override
            public void onError(RongIMClient.ErrorCode e) {
            }
        });
    }

    public String getCurrentId() {
        return RongIMClient.getInstance().getCurrentUserId();
    }

    /** extra: "0/&packetId/&blessing". */
    public void sendRedPacketMessageToPrivate(String targetId, String extra, IRongCallback.ISendMessageCallback callback) {
        RongIMClient.getInstance().sendMessage(Conversation.ConversationType.PRIVATE, targetId,
                new RedPacketMessage(extra), callback);
    }

    /** userIds: only these members receive it; null for every member. */
    public void sendRedPacketMessageToGroup(String targetId, String extra, String[] userIds,
                                            IRongCallback.ISendMessageCallback callback) {
        RongIMClient.getInstance().sendDirectionalMessage(Conversation.ConversationType.GROUP, targetId,
                new RedPacketMessage(extra), userIds, callback);
    }

    /** amount: in yuan, as typed. */
    public void transferMessageToPrivate(String targetId, String amount, IRongCallback.ISendMessageCallback callback) {
        RongIMClient.getInstance().sendMessage(Conversation.ConversationType.PRIVATE, targetId,
                new TransferMessage("[转账]", amount), callback);
    }
}
