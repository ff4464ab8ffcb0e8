package com.meltazo.usbcamera.application;

import android.content.Context;
import android.support.v7.app.AppCompatActivity;

import com.meltazo.usbcamera.utils.LocalManageUtil;

/**
 * Gives every screen the language saved in SPUtil.
 */
public class BaseActivity extends AppCompatActivity {

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocalManageUtil.setLocale(newBase));
    }
}
