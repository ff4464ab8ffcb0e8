package com.meltazo.usbcamera.application;

import android.app.Application;
import android.content.Context;

import com.meltazo.usbcamera.utils.LocalManageUtil;
import com.meltazo.usbcamera.utils.SPUtil;
import com.tencent.bugly.crashreport.CrashReport;

/**
 * Keeps the application context for SPUtil.getString, records the system locale before the saved
 * language is applied to the application's resources, and starts the crash reporter.
 */
public class MyApplication extends Application {
    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
        SPUtil.getInstance(this).setSystemCurrentLocale(getResources().getConfiguration().locale);
        LocalManageUtil.setApplicationLanguage(this);
        // The app id is read from the manifest's BUGLY_APPID meta-data.
        CrashReport.initCrashReport(this);
    }

    public static Context getContext() {
        return context;
    }
}
