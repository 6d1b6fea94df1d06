// Stands in for the IM kit's language helper (io.rong.imkit.utils.language.LangUtils): the app's chosen language.
package io.rong.imkit.utils.language;

import android.content.Context;

public class LangUtils {
    public enum RCLocale { LOCALE_CHINA, LOCALE_US }

    private static final String PREFS = "locale_config";

    /** The saved choice; Chinese until one is saved. */
    public static RCLocale getAppLocale(Context context) {
        return RCLocale.valueOf(context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
                .getString("app_locale", RCLocale.LOCALE_CHINA.name()));
    }

    public static void saveLocale(Context context, RCLocale locale) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString("app_locale", locale.name()).commit();
    }
}
