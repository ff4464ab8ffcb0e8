/*
 * Stand-in for the UVC camera helper, which no registry serves: joins USBMonitor, the camera and the
 * preview view. Frames come at FPS on the main thread: to the view's surface, to the preview-frame
 * listener (NV21) and, while pushing, to an H.264 MediaCodec encoder whose output goes to the
 * encode listener and to an MP4 MediaMuxer.
 */
package com.jiangdg.usbcamera;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;
import android.view.Surface;

import com.jiangdg.usbcamera.utils.FileUtils;
import com.serenegiant.usb.Size;
import com.serenegiant.usb.USBMonitor;
import com.serenegiant.usb.UVCCamera;
import com.serenegiant.usb.common.AbstractUVCCameraHandler;
import com.serenegiant.usb.encoder.RecordParams;
import com.serenegiant.usb.widget.CameraViewInterface;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UVCCameraHelper {
    private static final String TAG = "UVCCameraHelper";
    public static final String ROOT_PATH = FileUtils.ROOT_PATH;
    public static final String Photo_PATH = ROOT_PATH + "UVC/photo/";
    public static final String Movie_PATH = ROOT_PATH + "UVC/movie/";
    public static final String SUFFIX_JPEG = ".jpg";
    public static final int MODE_BRIGHTNESS = UVCCamera.CTRL_BRIGHTNESS;
    public static final int MODE_CONTRAST = UVCCamera.CTRL_CONTRAST;
    private static final int FPS = 5;
    private static UVCCameraHelper mInstance;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private USBMonitor mUSBMonitor;
    private CameraViewInterface mCamView;
    private OnMyDevConnectListener mListener;
    private AbstractUVCCameraHandler.OnPreViewResultListener mPreviewListener;
    private UVCCamera mCamera;
    private UsbDevice mDevice;
    private int mWidth = 640;
    private int mHeight = 480;
    private int mFormat = UVCCamera.FRAME_FORMAT_YUYV;
    private boolean mPreviewing;
    private MediaCodec mCodec;
    private MediaMuxer mMuxer;
    private int mTrack;
    private long mStartMs;
    private String mRecordPath;
    private AbstractUVCCameraHandler.OnEncodeResultListener mEncodeListener;

    public interface OnMyDevConnectListener {
        void onAttachDev(UsbDevice device);

        void onDettachDev(UsbDevice device);

        void onConnectDev(UsbDevice device, boolean isConnected);

        void onDisConnectDev(UsbDevice device);
    }

    public static synchronized UVCCameraHelper getInstance() {
        if (mInstance == null) {
            mInstance = new UVCCameraHelper();
        }
        return mInstance;
    }

    /** A later call (the activity made again) takes the new view and listener and keeps the monitor. */
    public void initUSBMonitor(Activity activity, CameraViewInterface cameraView, OnMyDevConnectListener listener) {
        mCamView = cameraView;
        mListener = listener;
        if (mUSBMonitor == null) {
            mUSBMonitor = new USBMonitor(activity, new USBMonitor.OnDeviceConnectListener() {
                @Override
                public void onAttach(UsbDevice device) {
                    mListener.onAttachDev(device);
                }

                @Override
                public void onDettach(UsbDevice device) {
                    mListener.onDettachDev(device);
                }

                @Override
                public void onConnect(UsbDevice device, UsbDeviceConnection connection) {
                    if (mCamera == null) {
                        mCamera = new UVCCamera();
                        mCamera.open(connection);
                        mDevice = device;
                        mCamera.setPreviewSize(mWidth, mHeight, mFormat);
                    } else {
                        connection.close();
                    }
                    startPreview(mCamView);
                    mListener.onConnectDev(device, true);
                }

                @Override
                public void onCancel(UsbDevice device) {
                    mListener.onConnectDev(device, false);
                }
            });
        }
    }

    public USBMonitor getUSBMonitor() {
        return mUSBMonitor;
    }

    public void registerUSB() {
        if (mUSBMonitor != null) {
            mUSBMonitor.register();
        }
    }

    public void release() {
        close();
        if (mUSBMonitor != null) {
            mUSBMonitor.unregister();
            mUSBMonitor = null;
        }
    }

    public int getUsbDeviceCount() {
        return mUSBMonitor == null ? 0 : mUSBMonitor.getDeviceList().size();
    }

    public void requestPermission(int index) {
        List<UsbDevice> devices = mUSBMonitor.getDeviceList();
        if (index < devices.size()) {
            mUSBMonitor.requestPermission(devices.get(index));
        }
    }

    public void closeCamera() {
        UsbDevice device = mDevice;
        if (close()) {
            mListener.onDisConnectDev(device);
        }
    }

    /** true when a camera was open. */
    private boolean close() {
        stopPusher();
        stopPreview();
        if (mCamera == null) {
            return false;
        }
        mCamera.close();
        mCamera = null;
        mDevice = null;
        return true;
    }

    public boolean isCameraOpened() {
        return mCamera != null;
    }

    public void setDefaultPreviewSize(int width, int height) {
        mWidth = width;
        mHeight = height;
    }

    public int getPreviewWidth() {
        return mWidth;
    }

    public int getPreviewHeight() {
        return mHeight;
    }

    public List<Size> getSupportedPreviewSizes() {
        return mCamera == null ? null : mCamera.getSupportedSizeList();
    }

    /** Pixel formats: yuyv 4, mjpeg 6. */
    public Map<String, Integer> getSupportedformat() {
        if (mCamera == null) {
            return null;
        }
        Map<String, Integer> formats = new HashMap<>();
        formats.put("yuyv", 4);
        formats.put("mjpeg", 6);
        return formats;
    }

    public void updateResolution(int width, int height) {
        updateResolution(width, height, mFormat);
    }

    /** Restarts the camera at that size; format 0 yuyv, 1 mjpeg. */
    public void updateResolution(int width, int height, int format) {
        boolean previewing = mPreviewing;
        stopPreview();
        if (mCamera != null) {
            mCamera.setPreviewSize(width, height, format);
        }
        mWidth = width;
        mHeight = height;
        mFormat = format;
        if (previewing) {
            startPreview(mCamView);
        }
    }

    public boolean checkSupportFlag(long flag) {
        return mCamera != null && mCamera.checkSupportFlag(flag);
    }

    public void setModelValue(int mode, int value) {
        if (mCamera != null) {
            mCamera.setValue(mode, value);
        }
    }

    public int getModelValue(int mode) {
        return mCamera == null ? 0 : mCamera.getValue(mode);
    }

    public void startCameraFoucs() {
        if (mCamera != null) {
            mCamera.focus();
        }
    }

    public void setOnPreviewFrameListener(AbstractUVCCameraHandler.OnPreViewResultListener listener) {
        mPreviewListener = listener;
    }

    public void startPreview(CameraViewInterface cameraView) {
        mCamView = cameraView;
        if (mCamera != null && !mPreviewing) {
            mPreviewing = true;
            mHandler.post(mFrameTask);
        }
    }

    public void stopPreview() {
        mPreviewing = false;
        mHandler.removeCallbacks(mFrameTask);
    }

    /** The current frame as a JPEG at path, at the preview size. */
    public void capturePicture(String path, AbstractUVCCameraHandler.OnCaptureListener listener) {
        if (mCamera == null) {
            return;
        }
        try (FileOutputStream out = new FileOutputStream(path)) {
            mCamera.frame().compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            Log.e(TAG, "capturePicture " + path, e);
            return;
        }
        listener.onCaptureResult(path);
    }

    /** Records into the params' path + ".mp4"; the camera gives no sound. */
    public void startPusher(RecordParams params, AbstractUVCCameraHandler.OnEncodeResultListener listener) {
        if (mCamera == null || mCodec != null) {
            return;
        }
        try {
            // Only the record path is read from the params, and the duration and voice-close
            // settings are ignored. This stub therefore always records a video track with no
            // sound, unlike the library, which also encodes microphone audio and passes it to
            // onEncodeResult as type 0 unless voice is closed.
            MediaFormat format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, mWidth, mHeight);
            format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar);
            format.setInteger(MediaFormat.KEY_BIT_RATE, mWidth * mHeight * 2);
            format.setInteger(MediaFormat.KEY_FRAME_RATE, FPS);
            format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
            mRecordPath = params.getRecordPath() + ".mp4";
            mMuxer = new MediaMuxer(mRecordPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            mCodec = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_VIDEO_AVC);
            mCodec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            mCodec.start();
        } catch (IOException e) {
            Log.e(TAG, "startPusher", e);
            mMuxer = null;
            mCodec = null;
            return;
        }
        mTrack = -1;
        mStartMs = SystemClock.uptimeMillis();
        mEncodeListener = listener;
    }

    public boolean isPushing() {
        return mCodec != null;
    }

    public void stopPusher() {
        if (mCodec == null) {
            return;
        }
        drain();
        mCodec.stop();
        mCodec.release();
        mCodec = null;
        if (mTrack >= 0) {
            mMuxer.stop();
        }
        mMuxer.release();
        mMuxer = null;
        mEncodeListener.onRecordResult(mRecordPath);
    }

    private void encode(byte[] yuv) {
        int index = mCodec.dequeueInputBuffer(10000);
        if (index >= 0) {
            ByteBuffer buffer = mCodec.getInputBuffer(index);
            buffer.clear();
            buffer.put(yuv);
            mCodec.queueInputBuffer(index, 0, yuv.length, (SystemClock.uptimeMillis() - mStartMs) * 1000, 0);
        }
        drain();
    }

    /** Hands every encoded buffer on; the muxer starts with the encoder's output format. */
    private void drain() {
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        int index;
        while ((index = mCodec.dequeueOutputBuffer(info, 0)) != MediaCodec.INFO_TRY_AGAIN_LATER) {
            if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                mTrack = mMuxer.addTrack(mCodec.getOutputFormat());
                mMuxer.start();
            } else if (index >= 0) {
                ByteBuffer buffer = mCodec.getOutputBuffer(index);
                byte[] data = new byte[info.size];
                buffer.position(info.offset);
                buffer.get(data);
                mEncodeListener.onEncodeResult(data, 0, info.size, info.presentationTimeUs, 1);
                if (mTrack >= 0 && (info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0) {
                    buffer.position(info.offset);
                    mMuxer.writeSampleData(mTrack, buffer, info);
                }
                mCodec.releaseOutputBuffer(index, false);
            }
        }
    }

    /**
     * In this stub each frame is the camera's generated test picture, read on the main thread
     * every 1000 / FPS = 200 ms, unlike the library, whose frames come from the USB device itself.
     */
    private final Runnable mFrameTask = new Runnable() {
        @Override
        public void run() {
            Bitmap frame = mCamera.frame();
            Surface surface = mCamView == null ? null : mCamView.getSurface();
            if (surface != null && surface.isValid()) {
                Canvas canvas = surface.lockCanvas(null);
                canvas.drawBitmap(frame, null, new Rect(0, 0, canvas.getWidth(), canvas.getHeight()), null);
                surface.unlockCanvasAndPost(canvas);
            }
            int[] pixels = new int[mWidth * mHeight];
            frame.getPixels(pixels, 0, mWidth, 0, 0, mWidth, mHeight);
            if (mPreviewListener != null) {
                mPreviewListener.onPreviewResult(yuv420sp(pixels, true));
            }
            if (mCodec != null) {
                encode(yuv420sp(pixels, false));
            }
            mHandler.postDelayed(this, 1000 / FPS);
        }
    };

    /** BT.601 Y plane, then interleaved chroma at half size: V,U for NV21, U,V for the encoder. */
    private byte[] yuv420sp(int[] argb, boolean nv21) {
        byte[] out = new byte[mWidth * mHeight * 3 / 2];
        for (int y = 0; y < mHeight; y++) {
            for (int x = 0; x < mWidth; x++) {
                int c = argb[y * mWidth + x];
                int r = (c >> 16) & 0xFF, g = (c >> 8) & 0xFF, b = c & 0xFF;
                out[y * mWidth + x] = (byte) (((66 * r + 129 * g + 25 * b + 128) >> 8) + 16);
                if ((y & 1) == 0 && (x & 1) == 0) {
                    int u = ((-38 * r - 74 * g + 112 * b + 128) >> 8) + 128;
                    int v = ((112 * r - 94 * g - 18 * b + 128) >> 8) + 128;
                    int k = mWidth * mHeight + (y / 2) * mWidth + x;
                    out[k] = (byte) (nv21 ? v : u);
                    out[k + 1] = (byte) (nv21 ? u : v);
                }
            }
        }
        return out;
    }
}
