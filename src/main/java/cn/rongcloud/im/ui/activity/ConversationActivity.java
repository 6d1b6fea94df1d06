package cn.rongcloud.im.ui.activity;

import android.os.Bundle;
import android.widget.FrameLayout;

import java.util.Locale;

import cn.rongcloud.im.db.model.FriendDetailInfo;

import io.rong.imkit.RongIM;
import io.rong.imkit.conversation.ConversationFragment;
import io.rong.imkit.userinfo.RongUserInfoManager;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Group;
import io.rong.imlib.model.UserInfo;

/** A chat: extras targetId, ConversationType (a type's name in either case) and title. */
public class ConversationActivity extends TitleBaseActivity {
    private static final int CONTENT_ID = 1;
    /** In a group: the signed-in user is muted there. */
    public boolean mIsMute;
    /** In a private chat: the other user. */
    public FriendDetailInfo mFriendDetailInfo;
    private String targetId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        targetId = getIntent().getStringExtra("targetId");
        Conversation.ConversationType type = Conversation.ConversationType.valueOf(
                getIntent().getStringExtra("ConversationType").toUpperCase(Locale.US));
        getTitleBar().setTitle(getIntent().getStringExtra("title"));
        if (type == Conversation.ConversationType.GROUP) {
            mIsMute = group().getMutedMembers().contains(RongIM.getInstance().getCurrentUserId());
        } else {
            UserInfo user = RongUserInfoManager.getInstance().getUserInfo(targetId);
            if (user != null) {
                mFriendDetailInfo = new FriendDetailInfo(user.getUserId(), user.getName(), user.getPortraitUri().toString());
            }
        }
        FrameLayout content = new FrameLayout(this);
        content.setId(CONTENT_ID);
        setContentView(content);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(CONTENT_ID, ConversationFragment.newInstance(type, targetId)).commit();
        }
    }

    private Group group() {
        return RongIMClient.getInstance().getGroup(targetId);
    }

    public boolean isGroupOwner() {
        return RongIM.getInstance().getCurrentUserId().equals(group().getOwnerId());
    }

    public boolean isGroupManager() {
        return group().getManagers().contains(RongIM.getInstance().getCurrentUserId());
    }
}
