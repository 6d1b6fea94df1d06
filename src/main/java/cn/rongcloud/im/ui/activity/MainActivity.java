package cn.rongcloud.im.ui.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import cn.rongcloud.im.ui.BaseActivity;
import cn.rongcloud.im.ui.fragment.MainMeFragment;
import cn.rongcloud.im.ui.fragment.MainNewDiscoveryFragment;
import cn.rongcloud.im.utils.UiUtils;

import io.rong.imkit.conversationlist.ConversationListFragment;

/** The launcher: tabs for the chats, discovery and me. */
public class MainActivity extends BaseActivity {
    private static final int CONTENT_ID = 1;
    private static final int REQUEST_SCAN = 1;
    private static final String[] TABS = {"会话", "发现", "我的"};
    private final TextView[] tabViews = new TextView[TABS.length];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        FrameLayout content = new FrameLayout(this);
        content.setId(CONTENT_ID);
        root.addView(content, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        LinearLayout tabs = new LinearLayout(this);
        int pad = UiUtils.dip2Px(12f, this);
        for (int i = 0; i < TABS.length; i++) {
            int index = i;
            tabViews[i] = new TextView(this);
            tabViews[i].setText(TABS[i]);
            tabViews[i].setGravity(Gravity.CENTER);
            tabViews[i].setPadding(0, pad, 0, pad);
            tabViews[i].setOnClickListener(v -> showTab(index));
            tabs.addView(tabViews[i], new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        }
        root.addView(tabs);
        setContentView(root);
        if (savedInstanceState == null) {
            showTab(0);
        }
    }

    private void showTab(int index) {
        Fragment fragment = index == 0 ? new ConversationListFragment()
                : index == 1 ? new MainNewDiscoveryFragment() : new MainMeFragment();
        getSupportFragmentManager().beginTransaction().replace(CONTENT_ID, fragment).commit();
        for (int i = 0; i < tabViews.length; i++) {
            tabViews[i].setTextColor(i == index ? Color.parseColor("#0099FF") : Color.GRAY);
        }
    }

    /** Asks a scanner app for a code; the code is a user id, whose details open. */
    public void onScanClick() {
        startActivityForResult(new Intent("com.google.zxing.client.android.SCAN"), REQUEST_SCAN);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_SCAN && resultCode == RESULT_OK) {
            Intent intent = new Intent(this, UserDetailActivity.class);
            intent.putExtra("target_id", data.getStringExtra("SCAN_RESULT"));
            startActivity(intent);
        }
    }
}
