/*
 * Keeps the user's language choice as an int in a private SharedPreferences file, and shares one
 * instance across the process through getInstance. The system locale is held only in memory, so it
 * resets to English whenever a new instance is created. Static helpers need no instance: getString
 * reads a string resource through the application context, GetVersion reads the installed version
 * name, and getTime formats the current clock.
 */
package com.meltazo.usbcamera.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.meltazo.usbcamera.application.MyApplication;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class SPUtil {

    private final SharedPreferences mSharedPreferences;
    private final String SP_NAME = "language_setting";
    private final String TAG_LANGUAGE = "language_select";
    private final String TAG_SYSTEM_LANGUAGE = "system_language";

    /**
     * Marked volatile so that getInstance's double-checked locking publishes a fully constructed
     * object to other threads.
     */
    private volatile static SPUtil instance = null;

    public SPUtil(Context context) {
        mSharedPreferences = context.getSharedPreferences(SP_NAME, Context
                .MODE_PRIVATE);
    }

    /**
     * commit writes synchronously and blocks until the value is on disk, so a following
     * getSelectLanguage call sees the new value.
     */
    public void saveLanguage(int select) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putInt(TAG_LANGUAGE, select);
        editor.commit();
    }

    /**
     * Returns 0 when no language has been saved yet, so 0 serves as the default choice.
     */
    public int getSelectLanguage() {
        return mSharedPreferences.getInt(TAG_LANGUAGE, 0);
    }

    public Locale getSystemCurrentLocale() {
        return systemCurrentLocale;
    }

    public void setSystemCurrentLocale(Locale locale) {
        systemCurrentLocale = locale;
    }

    /**
     * Only in memory and never written to preferences, so it defaults to English after every
     * process start.
     */
    private Locale systemCurrentLocale = Locale.ENGLISH;

    /**
     * The context is used only on the first call; later calls ignore their argument and return the
     * instance built from that first context.
     */
    public static SPUtil getInstance(Context context) {
        if (instance == null) {
            synchronized (SPUtil.class) {
                if (instance == null) {
                    instance = new SPUtil(context);
                }
            }
        }
        return instance;
    }

    /**
     * Goes through the application context, so it works without an Activity; res must be a string
     * resource id.
     */
    public static String getString(int res) {
        return MyApplication.getContext().getResources().getString(res);
    }

    /***
     * 调取应用版本号
     */
    public static String GetVersion(Context context) {
        // "Unknown" stays the result if the package lookup throws.
        String ver = "Unknown";
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0);
            ver = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return ver;
    }

    /**
     * @param type 0: 年月日 时分秒
     *             1：年月日
     *             2：时分秒
     *             3：星期
     *             4：星期（简写）
     *             5： 年月日 时分秒 星期
     */
    public static String getTime(int type) {
        // The patterns use the default locale, so EEEE and E print weekday names in the device
        // language. For example, type 1 gives a four-digit year, month and day joined by slashes.
        SimpleDateFormat format = null;
        // 获取当前时间(system)
        long time = System.currentTimeMillis();
        Date date = new Date(time);
        switch (type) {
            case 0:
                format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                Logger.i("time", "time2=" + format.format(date));
                break;
            case 1:
                format = new SimpleDateFormat("yyyy/MM/dd");
                Logger.i("time", "time3=" + format.format(date));
                break;
            case 2:
                format = new SimpleDateFormat("HH:mm:ss");
                Logger.i("time", "time4=" + format.format(date));
                break;
            case 3:
                format = new SimpleDateFormat("EEEE");
                Logger.i("time", "time5=" + format.format(date));
                break;
            case 4:
                format = new SimpleDateFormat("E");
                Logger.i("time", "time6=" + format.format(date));
                break;
            case 5:
                // Uses fixed Chinese unit characters after each field, followed by the full
                // weekday name.
                format = new SimpleDateFormat("yyyy年MM月dd日 HH时mm分ss秒 EEEE");
                Logger.i("time", "time1=" + format.format(date));
                break;
            default:
                break;
        }
        return format.format(date);
    }
}
