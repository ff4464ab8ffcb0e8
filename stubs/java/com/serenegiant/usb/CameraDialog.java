/* Stand-in for the UVC camera library, which no registry serves: what a camera picker's host gives it. */
package com.serenegiant.usb;

public class CameraDialog {

    public interface CameraDialogParent {
        USBMonitor getUSBMonitor();

        void onDialogResult(boolean canceled);
    }
}
