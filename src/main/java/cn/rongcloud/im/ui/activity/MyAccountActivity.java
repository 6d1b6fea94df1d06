package cn.rongcloud.im.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import cn.rongcloud.im.R;
import cn.rongcloud.im.utils.UiUtils;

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
        int pad = UiUtils.dip2Px(16f, this);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad);
        ImageView portrait = new ImageView(this);
        Glide.with(this).load(user.getPortraitUri()).placeholder(R.drawable.rc_default_portrait).into(portrait);
        root.addView(portrait, new LinearLayout.LayoutParams(4 * pad, 4 * pad));
        TextView name = new TextView(this);
        name.setText(user.getName());
        name.setTextSize(18);
        root.addView(name);
        TextView id = new TextView(this);
        id.setText("ID：" + getSharedPreferences("userInfo", Context.MODE_PRIVATE).getString("id", ""));
        root.addView(id);
        setContentView(root);
    }
}
