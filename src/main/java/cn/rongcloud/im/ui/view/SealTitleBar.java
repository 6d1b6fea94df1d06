/*
 * Lays out one horizontal row 48dp high: a text back button, a title that takes all remaining
 * width, and an image button on the right. Callers change the title through setTitle and reach the
 * right button through getBtnRight to give it an image.
 */
package cn.rongcloud.im.ui.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.rongcloud.im.utils.UiUtils;

/** Title bar: a back button that closes the activity, the title, and a right button. */
public class SealTitleBar extends LinearLayout {
    private final TextView tvTitle;
    private final ImageView btnRight;

    public SealTitleBar(Context context) {
        super(context);
        int height = UiUtils.dip2Px(48f, context);
        int padding = UiUtils.dip2Px(12f, context);
        setGravity(Gravity.CENTER_VERTICAL);
        setBackgroundColor(Color.WHITE);

        TextView tvBack = new TextView(context);
        tvBack.setText("返回");
        tvBack.setTextSize(16);
        tvBack.setGravity(Gravity.CENTER);
        tvBack.setPadding(padding, 0, padding, 0);
        // The cast needs the bar to be built with an Activity as its context.
        tvBack.setOnClickListener(v -> ((Activity) getContext()).finish());
        addView(tvBack, LayoutParams.WRAP_CONTENT, height);

        tvTitle = new TextView(context);
        tvTitle.setTextSize(18);
        tvTitle.setTextColor(Color.BLACK);
        tvTitle.setGravity(Gravity.CENTER);
        addView(tvTitle, new LayoutParams(0, height, 1f));

        // Hidden until an image is set.
        btnRight = new ImageView(context) {
            @Override
            public void setImageResource(int resId) {
                // Only setImageResource unhides the button; an image set through setImageDrawable
                // or setImageBitmap leaves it hidden.
                super.setImageResource(resId);
                setVisibility(VISIBLE);
            }
        };
        btnRight.setPadding(padding, 0, padding, 0);
        btnRight.setVisibility(GONE);
        addView(btnRight, LayoutParams.WRAP_CONTENT, height);
    }

    public String getTitle() {
        // Returns an empty string, not null, when no title has been set.
        return tvTitle.getText().toString();
    }

    public void setTitle(String title) {
        tvTitle.setText(title);
    }

    public ImageView getBtnRight() {
        return btnRight;
    }
}
