/*
 * Builds four rows from KEYS, each key an equal-width TextView 52dp high. The click handlers read
 * the listener field at click time, so a listener set after construction still takes effect.
 */
package cn.rongcloud.im.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.rongcloud.im.utils.UiUtils;

/** Digit keypad: 1-9, 0 and delete. A key hands its digit to the listener, delete hands "". */
public class SoftInputLayout extends LinearLayout {
    public interface OnItemClickListener {
        void clickItem(String content);
    }

    private static final String DELETE = "删除";
    /**
     * The empty string in the last row is a blank cell that keeps 0 in the middle column, and it
     * gets no click handler.
     */
    private static final String[][] KEYS = {
            {"1", "2", "3"}, {"4", "5", "6"}, {"7", "8", "9"}, {"", "0", DELETE}};

    private OnItemClickListener listener;

    public SoftInputLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        int height = UiUtils.dip2Px(52f, context);
        for (String[] keys : KEYS) {
            LinearLayout row = new LinearLayout(context);
            for (String key : keys) {
                TextView tvKey = new TextView(context);
                tvKey.setText(key);
                tvKey.setTextSize(22);
                tvKey.setTextColor(Color.BLACK);
                tvKey.setGravity(Gravity.CENTER);
                if (!key.isEmpty()) {
                    // Delete is recognised by its label, and a listener must be set before the
                    // first tap.
                    tvKey.setOnClickListener(v -> listener.clickItem(DELETE.equals(key) ? "" : key));
                }
                row.addView(tvKey, new LayoutParams(0, height, 1f));
            }
            addView(row, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        }
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }
}
