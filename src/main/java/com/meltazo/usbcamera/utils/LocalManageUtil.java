package com.meltazo.usbcamera.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

/**
 * Language codes as the app passes them: 1 Chinese, 3 English, 5 Japanese; 0 (nothing saved)
 * follows the system locale recorded at start.
 */
public class LocalManageUtil {

    public static Locale getSetLanguageLocale(Context context) {
        SPUtil sp = SPUtil.getInstance(context);
        switch (sp.getSelectLanguage()) {
            case 1:
                return Locale.SIMPLIFIED_CHINESE;
            case 3:
                return Locale.ENGLISH;
            case 5:
                return Locale.JAPANESE;
            default:
                return sp.getSystemCurrentLocale();
        }
    }

    /**
     * Saves the choice and applies it to the application's resources, which SPUtil.getString reads.
     */
    public static void saveSelectLanguage(Context context, int select) {
        SPUtil.getInstance(context).saveLanguage(select);
        setApplicationLanguage(context);
    }

    /**
     * A context whose resources are in the saved language, for attachBaseContext. Only the locale is
     * overridden, so orientation and size still follow the device.
     */
    public static Context setLocale(Context context) {
        Configuration config = new Configuration();
        config.setLocale(getSetLanguageLocale(context));
        return context.createConfigurationContext(config);
    }

    public static void setApplicationLanguage(Context context) {
        Resources resources = context.getApplicationContext().getResources();
        Configuration config = new Configuration(resources.getConfiguration());
        config.setLocale(getSetLanguageLocale(context));
        resources.updateConfiguration(config, resources.getDisplayMetrics());
    }
}
