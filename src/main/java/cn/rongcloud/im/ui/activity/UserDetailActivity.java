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
        showUser(this, RongUserInfoManager.getInstance().getUserInfo(targetId), targetId);
    }

    /** The screen's content: the user's portrait and name (blank for an unknown user), and "ID：" id. */
    static void showUser(TitleBaseActivity activity, UserInfo user, String displayId) {
        int pad = UiUtils.dip2Px(16f, activity);
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad);
        ImageView portrait = new ImageView(activity);
        Glide.with(activity).load(user == null ? null : user.getPortraitUri()).placeholder(R.drawable.rc_default_portrait).into(portrait);
        root.addView(portrait, new LinearLayout.LayoutParams(4 * pad, 4 * pad));
        TextView name = new TextView(activity);
        name.setText(user == null ? "" : user.getName());
        name.setTextSize(18);
        root.addView(name);
        TextView id = new TextView(activity);
        id.setText("ID：" + displayId);
        root.addView(id);
        activity.setContentView(root);
    }
}
