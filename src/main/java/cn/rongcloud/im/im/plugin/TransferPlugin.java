/*
 * Input-panel plugin that opens the transfer screen. onClick works out whether the conversation is
 * a group and refuses with a toast when a muted ordinary group member taps it. Otherwise it starts
 * TransferActivity with the target id and the group flag, then collapses the panel. Only the
 * target screen, icon and title set it apart from the red-packet plugin.
 */
package cn.rongcloud.im.im.plugin;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import cn.rongcloud.im.R;
import cn.rongcloud.im.ui.activity.ConversationActivity;
import cn.rongcloud.im.ui.activity.TransferActivity;
import cn.rongcloud.im.utils.ToastUtils;

import io.rong.imkit.conversation.extension.RongExtension;
import io.rong.imkit.conversation.extension.component.plugin.IPluginModule;
import io.rong.imkit.userinfo.RongUserInfoManager;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.UserInfo;

public class TransferPlugin implements IPluginModule {
    @Override
    public Drawable obtainDrawable(Context context) {
        return context.getResources().getDrawable(R.drawable.rc_ext_plugin_transfer_selector);
    }

    @Override
    public String obtainTitle(Context context) {
        return context.getString(R.string.im_plugin_transfer_title);
    }

    @Override
    public void onClick(Fragment currentFragment, RongExtension extension, int index) {
        String targetId = extension.getTargetId();
        boolean isGroupType = false;
        // PRIVATE and any type other than GROUP leave isGroupType false, so the transfer screen is
        // opened as for a single user.
        if (extension.getConversationType() == Conversation.ConversationType.PRIVATE) {
            UserInfo userInfo = RongUserInfoManager.getInstance().getUserInfo(targetId);
        } else if (extension.getConversationType() == Conversation.ConversationType.GROUP) {
            isGroupType = true;

            FragmentActivity mActivity = currentFragment.getActivity();
            if (mActivity instanceof ConversationActivity) {
                ConversationActivity conversationActivity = (ConversationActivity) mActivity;
                boolean isOwner = conversationActivity.isGroupOwner();
                boolean groupManager = conversationActivity.isGroupManager();
                // An owner or a manager may still act while the group is muted. The check runs
                // only when the host activity is ConversationActivity.
                if (!isOwner && !groupManager && conversationActivity.mIsMute) {
                    ToastUtils.showToast("禁言状态，不可操作");
                    return;
                }
            }
        }

        TransferActivity.Companion.startIntent(currentFragment.getContext(), targetId, isGroupType);
        // The panel is collapsed only if the fragment still has a fragment manager.
        if (currentFragment != null && currentFragment.getFragmentManager() != null) {
            extension.collapseExtension();
        }


    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }
}
