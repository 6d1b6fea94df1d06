package cn.rongcloud.im.ui.activity;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import cn.rongcloud.im.R;
import cn.rongcloud.im.utils.UiUtils;

import io.rong.imkit.userinfo.RongUserInfoManager;
import io.rong.imlib.model.UserInfo;

/** A user's portrait, name and id: extra target_id. */
public class UserDetailActivity extends TitleBaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getTitleBar().setTitle("用户详情");
        String targetId = getIntent().getStringExtra("target_id");
        UserInfo user = RongUserInfoManager.getInstance().getUserInfo(targetId);
        int pad = UiUtils.dip2Px(16f, this);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad);
        ImageView portrait = new ImageView(this);
        Glide.with(this).load(user == null ? null : user.getPortraitUri()).placeholder(R.drawable.rc_default_portrait).into(portrait);
        root.addView(portrait, new LinearLayout.LayoutParams(4 * pad, 4 * pad));
        TextView name = new TextView(this);
        name.setText(user == null ? "" : user.getName());
        name.setTextSize(18);
        root.addView(name);
        TextView id = new TextView(this);
        id.setText("ID：" + targetId);
        root.addView(id);
        setContentView(root);
    }
}
