package cn.rongcloud.im.ui.activity;

import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.rongcloud.im.R;
import cn.rongcloud.im.utils.UiUtils;

import io.rong.imkit.utils.language.LangUtils;

/** Picks the app's language: 简体中文 or English; the current one is ticked. */
public class ChangeLanguageActivity extends TitleBaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getTitleBar().setTitle("语言");
        int pad = UiUtils.dip2Px(16f, this);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        LangUtils.RCLocale current = LangUtils.getAppLocale(this);
        LangUtils.RCLocale[] locales = {LangUtils.RCLocale.LOCALE_CHINA, LangUtils.RCLocale.LOCALE_US};
        int[] names = {R.string.lang_chs, R.string.lang_english};
        for (int i = 0; i < locales.length; i++) {
            LangUtils.RCLocale locale = locales[i];
            TextView row = new TextView(this);
            row.setText(getString(names[i]) + (locale == current ? "  ✓" : ""));
            row.setTextSize(16);
            row.setPadding(pad, pad, pad, pad);
            row.setOnClickListener(v -> {
                LangUtils.saveLocale(this, locale);
                finish();
            });
            root.addView(row);
        }
        setContentView(root);
    }
}
