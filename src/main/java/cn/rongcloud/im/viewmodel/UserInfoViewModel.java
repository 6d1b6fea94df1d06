/*
 * At construction, reads the IM kit's cached user info for the current user and wraps its name and
 * portrait Uri string in a success resource of the app's own UserInfo type. The value is never
 * refreshed.
 */
package cn.rongcloud.im.viewmodel;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import cn.rongcloud.im.db.model.UserInfo;
import cn.rongcloud.im.model.Resource;

import io.rong.imkit.RongIM;
import io.rong.imkit.userinfo.RongUserInfoManager;

/** The signed-in user. */
public class UserInfoViewModel extends ViewModel {
    private final MutableLiveData<Resource<UserInfo>> userInfo;

    public UserInfoViewModel() {
        io.rong.imlib.model.UserInfo user = RongUserInfoManager.getInstance().getUserInfo(RongIM.getInstance().getCurrentUserId());
        userInfo = new MutableLiveData<>(Resource.success(
                new UserInfo(user.getName(), user.getPortraitUri().toString())));
    }

    public LiveData<Resource<UserInfo>> getUserInfo() {
        return userInfo;
    }
}
