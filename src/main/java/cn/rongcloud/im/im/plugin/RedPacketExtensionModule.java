/*
 * Builds the plugin list for the conversation input panel. It ignores the conversation type and
 * offers the red-packet plugin only when the shared "config" preferences hold "displayRedPacket"
 * equal to "1"; otherwise the list is empty. The other callbacks do nothing, and no emoticon tabs
 * are added.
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

public class RedPacketExtensionModule implements IExtensionModule {


    @Override
    public void onInit(Context context, String appKey) {

    }

    @Override
    public List<IPluginModule> getPluginModules(Conversation.ConversationType conversationType) {
        List<IPluginModule> pluginModules = new ArrayList<>();
        // The flag is read again on every call, so a changed preference takes effect the next time
        // the panel asks for plugins. A missing key reads as an empty string, which hides the
        // plugin.
        SharedPreferences sharedPreferences = SealApp.getApplication().getSharedPreferences("config", Context.MODE_PRIVATE);
        String displayRedPacket = sharedPreferences.getString("displayRedPacket", "");
        if ("1".equals(displayRedPacket)) {
            pluginModules.add(new RedPacketPlugin());
        }
        return pluginModules;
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
