package cn.rongcloud.im.ui.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.rongcloud.im.utils.UiUtils;

/** Shows the app's version; with the extra "url" (a newer version), a row that opens it. */
public class AboutSealTalkActivity extends TitleBaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(row("当前版本 " + versionName()));
        String url = getIntent().getStringExtra("url");
        if (url != null) {
            TextView tvUpdate = row("有新版本，点击下载");
            tvUpdate.setOnClickListener(v -> startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url))));
            root.addView(tvUpdate);
        }
        setContentView(root);
        getTitleBar().setTitle("关于");
    }

    private TextView row(String text) {
        TextView row = new TextView(this);
        row.setText(text);
        row.setTextSize(16);
        row.setGravity(Gravity.CENTER_VERTICAL);
        int padding = UiUtils.dip2Px(16f, this);
        row.setPadding(padding, padding, padding, padding);
        return row;
    }

    private String versionName() {
        try {
            return getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
