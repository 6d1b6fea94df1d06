// Stands in for the IM kit's entry point (io.rong.imkit.RongIM).
package io.rong.imkit;

import android.content.Context;
import android.content.Intent;

import io.rong.imkit.config.RongConfigCenter;
import io.rong.imkit.conversation.extension.RongExtensionManager;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.cs.model.CSCustomServiceInfo;
import io.rong.imlib.model.Conversation;

public class RongIM {
    private static final RongIM instance = new RongIM();
    private static Class<?> conversationActivity;

    public static RongIM getInstance() {
        return instance;
    }

    /** At the app's start: the kit starts with no modules, providers or message types registered. */
    public static void init() {
        RongExtensionManager.getInstance().getExtensionModules().clear();
        RongConfigCenter.conversationConfig().getMessageProviders().clear();
        RongIMClient.init();
    }

    /** The app's conversation screen; it gets extras targetId, ConversationType (getName()) and title. */
    public static void setConversationActivity(Class<?> activity) {
        conversationActivity = activity;
    }

    public String getCurrentUserId() {
        return RongIMClient.getInstance().getCurrentUserId();
    }

    public void startConversation(Context context, Conversation.ConversationType type, String targetId, String title) {
        context.startActivity(conversationIntent(context, type, targetId, title));
    }

    /** The customer-service chat with kefuId; the visitor info travels as extra "customServiceInfo". */
    public void startCustomerServiceChat(Context context, String kefuId, String title, CSCustomServiceInfo info) {
        Intent intent = conversationIntent(context, Conversation.ConversationType.CUSTOMER_SERVICE, kefuId, title);
        intent.putExtra("customServiceInfo", info);
        context.startActivity(intent);
    }

    private Intent conversationIntent(Context context, Conversation.ConversationType type, String targetId, String title) {
        Intent intent = new Intent(context, conversationActivity);
        intent.putExtra("targetId", targetId);
        intent.putExtra("ConversationType", type.getName());
        intent.putExtra("title", title);
        return intent;
    }
}
