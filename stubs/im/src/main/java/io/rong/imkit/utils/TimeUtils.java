// Stands in for the IM kit's time formatting (io.rong.imkit.utils.TimeUtils).
package io.rong.imkit.utils;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeUtils {
    /** @param time milliseconds since the epoch */
    public static String formatData(Context context, long time) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date(time));
    }
}
