package cn.rongcloud.im.utils;

import android.content.res.ColorStateList;
import android.view.View;

import androidx.core.view.ViewCompat;

public class FileUtils {
    /** Tints the view's background with the given colour. */
    public static void setTint(View view, int color) {
        ViewCompat.setBackgroundTintList(view, ColorStateList.valueOf(color));
    }
}
