/* Stand-in for the UVC camera helper, which no registry serves: the file that a recording's stream is written to. */
package com.jiangdg.usbcamera.utils;

import android.os.Environment;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileUtils {
    public static final String ROOT_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/";
    private static BufferedOutputStream outputStream;

    public static void createfile(String path) {
        releaseFile();
        try {
            outputStream = new BufferedOutputStream(new FileOutputStream(path));
        } catch (IOException e) {
            Log.e("FileUtils", "createfile " + path, e);
        }
    }

    public static void putFileStream(byte[] data, int offset, int length) {
        if (outputStream != null) {
            try {
                outputStream.write(data, offset, length);
            } catch (IOException e) {
                Log.e("FileUtils", "putFileStream", e);
            }
        }
    }

    public static void releaseFile() {
        if (outputStream != null) {
            try {
                outputStream.close();
            } catch (IOException e) {
                Log.e("FileUtils", "releaseFile", e);
            }
            outputStream = null;
        }
    }
}
