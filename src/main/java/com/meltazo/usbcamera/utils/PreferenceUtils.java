package com.meltazo.usbcamera.utils;

import android.content.Context;
import android.preference.PreferenceManager;

public class PreferenceUtils {

    /**
     * Reads a flag from the default preferences; false until it is saved.
     */
    public static boolean getBoolean(Context context, String key) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(key, false);
    }
}
