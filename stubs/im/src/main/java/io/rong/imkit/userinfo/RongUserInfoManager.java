// Stands in for the IM kit's user info cache (io.rong.imkit.userinfo.RongUserInfoManager).
package io.rong.imkit.userinfo;

import android.net.Uri;

import io.rong.imlib.IMServer;
import io.rong.imlib.model.UserInfo;

public class RongUserInfoManager {
    private static final RongUserInfoManager instance = new RongUserInfoManager();

    public static RongUserInfoManager getInstance() {
        return instance;
    }

    /** Null for an unknown user. */
    public UserInfo getUserInfo(String userId) {
        IMServer.Account a = IMServer.user(userId);
        return a == null ? null : new UserInfo(a.id, a.name, Uri.parse(a.portrait));
    }
}
