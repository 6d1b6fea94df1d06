package cn.rongcloud.im.utils;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

public class UiUtils {
    /** Centred, 80% of the screen wide. */
    public static void setCenterDialog(Dialog dialog) {
        int width = (int) (dialog.getContext().getResources().getDisplayMetrics().widthPixels * 0.8f);
        setDialog(dialog, Gravity.CENTER, width);
    }

    /** At the bottom, the full screen wide. */
    public static void setBottomDialog(Dialog dialog) {
        setDialog(dialog, Gravity.BOTTOM, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    private static void setDialog(Dialog dialog, int gravity, int width) {
        // Callers set the content first, so the title feature can no longer be dropped: the title
        // strip, when the dialog theme has one, is hidden instead.
        View title = dialog.findViewById(android.R.id.title);
        if (title != null) {
            title.setVisibility(View.GONE);
        }
        Window window = dialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setGravity(gravity);
        window.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public static int dip2Px(float dp, Context context) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
