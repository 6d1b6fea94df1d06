package cn.rongcloud.im.ui.activity;

import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.rongcloud.im.model.UserCacheInfo;
import cn.rongcloud.im.sp.UserCache;
import cn.rongcloud.im.utils.UiUtils;

/** The signed-in account: its id and phone. */
public class AccountSettingActivity extends TitleBaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getTitleBar().setTitle("账号设置");
        UserCacheInfo account = new UserCache(this).getUserCache();
        int pad = UiUtils.dip2Px(16f, this);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad);
        TextView id = new TextView(this);
        id.setText("账号：" + account.getId());
        root.addView(id);
        TextView phone = new TextView(this);
        phone.setText("手机号：" + account.getPhoneNumber());
        root.addView(phone);
        setContentView(root);
    }
}
