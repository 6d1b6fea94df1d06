package cn.rongcloud.im.sp;

import android.content.Context;
import android.content.SharedPreferences;

import cn.rongcloud.im.model.UserCacheInfo;

/** Keeps the signed-in account in the "user_cache" preferences. */
public class UserCache {
    private final SharedPreferences sp;

    public UserCache(Context context) {
        sp = context.getSharedPreferences("user_cache", Context.MODE_PRIVATE);
    }

    public UserCacheInfo getUserCache() {
        return new UserCacheInfo(sp.getString("id", ""), sp.getString("phone", ""));
    }

    public void saveUserCache(UserCacheInfo info) {
        sp.edit().putString("id", info.getId()).putString("phone", info.getPhoneNumber()).commit();
    }
}
