/*
 * Builds a row of six equal cells, each a bordered FrameLayout holding one dot that starts hidden.
 * The layout keeps no count of typed digits, so callers show or hide each dot by index through
 * setItemVisible.
 */
package cn.rongcloud.im.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.rongcloud.im.utils.UiUtils;

/** Six boxes, each with a dot that shows for a typed digit of the password. */
public class InputCheckPasswordLayout extends LinearLayout {
    private final TextView[] dots = new TextView[6];

    public InputCheckPasswordLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        int height = UiUtils.dip2Px(48f, context);
        for (int i = 0; i < dots.length; i++) {
            GradientDrawable box = new GradientDrawable();
            box.setStroke(1, Color.GRAY);
            dots[i] = new TextView(context);
            dots[i].setText("●");
            dots[i].setTextColor(Color.BLACK);
            dots[i].setGravity(Gravity.CENTER);
            dots[i].setVisibility(GONE);
            FrameLayout cell = new FrameLayout(context);
            cell.setBackground(box);
            cell.addView(dots[i], LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            // Width 0 with weight 1 shares the row equally among the cells, and each cell is 48dp
            // high in pixels.
            addView(cell, new LayoutParams(0, height, 1f));
        }
    }

    public void setItemVisible(int index, int visibility) {
        // index runs from 0 to 5, and visibility takes the View constants VISIBLE, INVISIBLE or
        // GONE.
        dots[index].setVisibility(visibility);
    }
}
