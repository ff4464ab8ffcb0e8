/* Stand-in for the UVC camera library, which no registry serves: the camera's result listeners. */
package com.serenegiant.usb.common;

public abstract class AbstractUVCCameraHandler {

    public interface OnPreViewResultListener {
        void onPreviewResult(byte[] nv21Yuv);
    }

    public interface OnEncodeResultListener {
        /** type 1: H.264 video. */
        void onEncodeResult(byte[] data, int offset, int length, long timestamp, int type);

        void onRecordResult(String videoPath);
    }

    public interface OnCaptureListener {
        void onCaptureResult(String path);
    }
}
