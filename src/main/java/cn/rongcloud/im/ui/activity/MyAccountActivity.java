package cn.rongcloud.im.ui.activity;

import android.content.Context;
import android.os.Bundle;

import io.rong.imkit.RongIM;
import io.rong.imkit.userinfo.RongUserInfoManager;
import io.rong.imlib.model.UserInfo;

/** The signed-in user's portrait, name and display ID (the one the Me tab fetched). */
public class MyAccountActivity extends TitleBaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getTitleBar().setTitle("我的账号");
        UserInfo user = RongUserInfoManager.getInstance().getUserInfo(RongIM.getInstance().getCurrentUserId());
        UserDetailActivity.showUser(this, user, getSharedPreferences("userInfo", Context.MODE_PRIVATE).getString("id", ""));
    }
}
