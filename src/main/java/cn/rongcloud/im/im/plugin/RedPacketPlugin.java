/*
 * Input-panel plugin that opens the red-packet sending screen for the current conversation.
 * onClick flags group conversations and stops muted ordinary group members with a toast. It then
 * starts SendRedPacketActivity with the target id and the group flag, and collapses the panel.
 */
package cn.rongcloud.im.im.plugin;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import cn.rongcloud.im.R;
import cn.rongcloud.im.ui.activity.ConversationActivity;
import cn.rongcloud.im.ui.activity.SendRedPacketActivity;
import cn.rongcloud.im.utils.ToastUtils;

import io.rong.imkit.conversation.extension.RongExtension;
import io.rong.imkit.conversation.extension.component.plugin.IPluginModule;
import io.rong.imkit.userinfo.RongUserInfoManager;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.UserInfo;

public class RedPacketPlugin implements IPluginModule {

    @Override
    public Drawable obtainDrawable(Context context) {

        return context.getResources().getDrawable(R.drawable.rc_ext_plugin_red_packet_selector);
    }

    @Override
    public String obtainTitle(Context context) {

        return context.getString(R.string.im_plugin_red_packet_title);
    }

    /**
     * Any type other than PRIVATE or GROUP falls through with isGroupType false and still opens
     * the send screen.
     */
    @Override
    public void onClick(Fragment currentFragment, final RongExtension extension, int index) {
        String targetId = extension.getTargetId();
        boolean isGroupType = false;
        // The private branch only looks the peer up in the user cache, which may not hold it yet,
        // so isGroupType stays false.
        if (extension.getConversationType() == Conversation.ConversationType.PRIVATE) {
            UserInfo userInfo = RongUserInfoManager.getInstance().getUserInfo(targetId);
        } else if (extension.getConversationType() == Conversation.ConversationType.GROUP) {

            isGroupType = true;
            FragmentActivity mActivity = currentFragment.getActivity();
            if (mActivity instanceof ConversationActivity) {
                ConversationActivity conversationActivity = (ConversationActivity) mActivity;
                boolean isOwner = conversationActivity.isGroupOwner();
                boolean groupManager = conversationActivity.isGroupManager();
                // Only a muted member who is neither owner nor manager is stopped. The mute and
                // role state comes from ConversationActivity, so when the host activity is of
                // another type the check is skipped and sending goes ahead.
                if (!isOwner && !groupManager && conversationActivity.mIsMute) {
                    ToastUtils.showToast("禁言状态，不可操作");
                    return;
                }
            }
        }

        // The group flag travels with the target id, so the send screen gets both the peer or
        // group id and how to read it.
        SendRedPacketActivity.Companion.startIntent(currentFragment.getContext(), targetId, isGroupType);
        // The panel is collapsed only while the fragment still has a fragment manager.
        if (currentFragment != null && currentFragment.getFragmentManager() != null) {
            extension.collapseExtension();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }
}
