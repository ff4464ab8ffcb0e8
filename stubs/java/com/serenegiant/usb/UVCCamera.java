/*
 * Stand-in for the USB camera itself (a device): it opens on a USB connection and serves a
 * generated test picture (eight colour bars) at its current size, with its brightness and contrast
 * (0 to 100) applied. Each size is listed under both its formats, yuyv and mjpeg.
 */
package com.serenegiant.usb;

import android.graphics.Bitmap;
import android.hardware.usb.UsbDeviceConnection;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class UVCCamera {
    public static final int FRAME_FORMAT_YUYV = 0;
    public static final int FRAME_FORMAT_MJPEG = 1;
    /** Controls, as indexes of mValues. */
    public static final int CTRL_BRIGHTNESS = 0;
    public static final int CTRL_CONTRAST = 1;
    private static final int[] SIZES = {160, 120, 176, 144, 320, 240, 352, 288, 640, 480, 1280, 720};
    private static final int[] BARS = {0xFFFFFFFF, 0xFFFFFF00, 0xFF00FFFF, 0xFF00FF00,
            0xFFFF00FF, 0xFFFF0000, 0xFF0000FF, 0xFF000000};

    private UsbDeviceConnection mConnection;
    private int mWidth = 640;
    private int mHeight = 480;
    private final int[] mValues = {50, 50};

    public void open(UsbDeviceConnection connection) {
        mConnection = connection;
    }

    public void close() {
        mConnection.close();
        mConnection = null;
    }

    /** Each size twice: under yuyv, then under mjpeg. */
    public List<Size> getSupportedSizeList() {
        List<Size> sizes = new ArrayList<>();
        for (int format = 0; format < 2; format++) {
            for (int i = 0; i < SIZES.length; i += 2) {
                sizes.add(new Size(SIZES[i], SIZES[i + 1]));
            }
        }
        return sizes;
    }

    public void setPreviewSize(int width, int height, int format) {
        for (int i = 0; i < SIZES.length; i += 2) {
            if (SIZES[i] == width && SIZES[i + 1] == height) {
                mWidth = width;
                mHeight = height;
                Log.i("UVCCamera", "size " + width + "x" + height + " format " + format);
                return;
            }
        }
        throw new IllegalArgumentException("unsupported size " + width + "x" + height);
    }

    public boolean checkSupportFlag(long flag) {
        return flag >= 0 && flag < mValues.length;
    }

    public void setValue(int ctrl, int value) {
        mValues[ctrl] = Math.max(0, Math.min(100, value));
    }

    public int getValue(int ctrl) {
        return mValues[ctrl];
    }

    public void focus() {
        Log.i("UVCCamera", "focus command sent");
    }

    /** The current picture: brightness shifts each channel, contrast scales it around grey. */
    public Bitmap frame() {
        int[] level = new int[256];
        for (int v = 0; v < 256; v++) {
            int out = (v - 128) * mValues[CTRL_CONTRAST] / 50 + 128 + (mValues[CTRL_BRIGHTNESS] - 50) * 255 / 50;
            level[v] = Math.max(0, Math.min(255, out));
        }
        int[] pixels = new int[mWidth * mHeight];
        for (int x = 0; x < mWidth; x++) {
            int c = BARS[x * BARS.length / mWidth];
            pixels[x] = 0xFF000000 | level[(c >> 16) & 0xFF] << 16 | level[(c >> 8) & 0xFF] << 8 | level[c & 0xFF];
        }
        for (int y = 1; y < mHeight; y++) {
            System.arraycopy(pixels, 0, pixels, y * mWidth, mWidth);
        }
        return Bitmap.createBitmap(pixels, mWidth, mHeight, Bitmap.Config.ARGB_8888);
    }
}
