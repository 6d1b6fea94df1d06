/*
 * Rounds the corners by giving the view an outline provider and clipping its drawing to that
 * outline, with a radius of 6dp in whole pixels.
 */
package cn.rongcloud.im.ui.widget;

import android.content.Context;
import android.graphics.Outline;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewOutlineProvider;

import androidx.appcompat.widget.AppCompatImageView;

import cn.rongcloud.im.utils.UiUtils;

/** An image view with rounded corners. */
public class SelectableRoundedImageView extends AppCompatImageView {
    public SelectableRoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float radius = UiUtils.dip2Px(6f, context);
        setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                // The rounded rectangle spans the view's current width and height, starting from
                // its own top-left corner.
                outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), radius);
            }
        });
        setClipToOutline(true);
    }
}
