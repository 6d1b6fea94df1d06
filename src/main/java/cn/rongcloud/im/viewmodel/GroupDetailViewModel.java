/*
 * The constructor reads the group and the current user once and fixes the user's role, and
 * myselfInfo is never updated afterwards. removeGroupMember sends the request through the IM
 * client and posts either success or the error code's name into removeGroupMemberResult. Factory
 * is needed because the constructor takes a group id that the default provider cannot pass.
 */
package cn.rongcloud.im.viewmodel;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import java.util.List;

import cn.rongcloud.im.model.GroupMember;
import cn.rongcloud.im.model.Resource;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Group;

/** A group: the signed-in user's place in it, and removing members. */
public class GroupDetailViewModel extends AndroidViewModel {
    private final String groupId;
    private final MutableLiveData<GroupMember> myselfInfo;
    private final MutableLiveData<Resource<Void>> removeGroupMemberResult = new MutableLiveData<>();

    public GroupDetailViewModel(Application application, String groupId) {
        super(application);
        this.groupId = groupId;
        Group group = RongIMClient.getInstance().getGroup(groupId);
        String me = RongIM.getInstance().getCurrentUserId();
        // Owner is checked before the managers list, so an owner who is also listed as a manager
        // is GROUP_OWNER; anyone in neither gets MEMBER.
        GroupMember.Role role = me.equals(group.getOwnerId()) ? GroupMember.Role.GROUP_OWNER
                : group.getManagers().contains(me) ? GroupMember.Role.MANAGEMENT : GroupMember.Role.MEMBER;
        // The role is worked out even for a non-member, but it is only wrapped in a GroupMember
        // when the members list contains the user; otherwise the value starts as null.
        myselfInfo = new MutableLiveData<>(group.getMembers().contains(me) ? new GroupMember(role) : null);
    }

    /** Null when the signed-in user is not in the group. */
    public LiveData<GroupMember> getMyselfInfo() {
        return myselfInfo;
    }

    public LiveData<Resource<Void>> getRemoveGroupMemberResult() {
        return removeGroupMemberResult;
    }

    public void removeGroupMember(List<String> userIds) {
        RongIMClient.getInstance().removeGroupMembers(groupId, userIds, new RongIMClient.ResultCallback<Void>() {
            @Override
            public void onSuccess(Void v) {
                removeGroupMemberResult.setValue(Resource.success(null));
            }

            @Override
            public void onError(RongIMClient.ErrorCode e) {
                // The message is the ErrorCode constant's name, and no data is attached.
                removeGroupMemberResult.setValue(Resource.error(e.name(), null));
            }
        });
    }

    public static class Factory implements ViewModelProvider.Factory {
        private final Application application;
        private final String groupId;

        /** conversationType: a group's, always. */
        public Factory(Application application, String groupId, Conversation.ConversationType conversationType) {
            this.application = application;
            this.groupId = groupId;
        }

        @NonNull
        @Override
        @SuppressWarnings("unchecked")
        public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
            // modelClass is not checked, so this factory always returns a GroupDetailViewModel.
            return (T) new GroupDetailViewModel(application, groupId);
        }
    }
}
