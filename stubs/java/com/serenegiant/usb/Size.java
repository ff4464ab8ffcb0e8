/* Stand-in for the UVC camera library, which no registry serves: a preview size of the camera. */
package com.serenegiant.usb;

public class Size {
    public final int width;
    public final int height;

    public Size(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
