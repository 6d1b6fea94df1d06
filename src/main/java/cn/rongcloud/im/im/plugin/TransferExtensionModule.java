/*
 * Supplies the transfer plugin to the input panel of private conversations only. For PRIVATE it
 * returns a list holding TransferPlugin when the "config" preference "displayRedPacket" is "1",
 * and an empty list otherwise. For any other type it returns null instead of a list. The transfer
 * entry shares its switch with the red-packet module, so one flag shows or hides both; the
 * remaining callbacks are empty.
 */
package cn.rongcloud.im.im.plugin;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.fragment.app.Fragment;

import cn.rongcloud.im.SealApp;

import io.rong.imkit.conversation.extension.IExtensionModule;
import io.rong.imkit.conversation.extension.RongExtension;
import io.rong.imkit.conversation.extension.component.emoticon.IEmoticonTab;
import io.rong.imkit.conversation.extension.component.plugin.IPluginModule;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;

import java.util.ArrayList;
import java.util.List;

public class TransferExtensionModule implements IExtensionModule {


    @Override
    public void onInit(Context context, String appKey) {

    }

    @Override
    public List<IPluginModule> getPluginModules(Conversation.ConversationType conversationType) {
        if (conversationType == Conversation.ConversationType.PRIVATE) {
            List<IPluginModule> pluginModules = new ArrayList<>();
            SharedPreferences sharedPreferences = SealApp.getApplication().getSharedPreferences("config", Context.MODE_PRIVATE);
            String displayRedPacket = sharedPreferences.getString("displayRedPacket", "");
            if ("1".equals(displayRedPacket)) {
                pluginModules.add(new TransferPlugin());
            }
            return pluginModules;
        } else {
            // Groups and every other non-private type get null here, so no transfer entry is
            // offered there.
            return null;
        }
    }

    @Override
    public List<IEmoticonTab> getEmoticonTabs() {
        return null;
    }

    @Override
    public void onDisconnect() {

    }

    @Override
    public void onAttachedToExtension(Fragment fragment, RongExtension extension) {

    }

    @Override
    public void onDetachedFromExtension() {

    }

    @Override
    public void onReceivedMessage(Message message) {

    }
}
