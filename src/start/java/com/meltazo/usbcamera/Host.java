package com.meltazo.usbcamera;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.SurfaceTexture;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Looper;
import android.view.TextureView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.Arrays;

/**
 * The host's part of a run, done as Android would do it: the launcher start, the answers to the
 * runtime and USB permission requests, the stand-in camera on the USB bus, a view's surface.
 */
public final class Host {

    private Host() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the main thread's clock run on, as the frames and timers of a running app need. */
    public static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The launcher activity, started from the launcher intent, as the launcher would. */
    public static ActivityController<? extends Activity> launch() throws ClassNotFoundException {
        return start(app().getPackageManager().getLaunchIntentForPackage(app().getPackageName()));
    }

    /** The activity that an intent names, as the system starts it. */
    public static ActivityController<? extends Activity> start(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(cls, intent).setup();
    }

    /** Answers the activity's pending runtime-permission request: allow, or refuse. */
    public static void answerPermissions(Activity activity, boolean allow) {
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        String[] names = request.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        int[] results = new int[names.length];
        Arrays.fill(results, allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        if (allow) {
            shadowOf(app()).grantPermissions(names);
        } else {
            shadowOf(app()).denyPermissions(names);
        }
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK,
                new Intent(PackageManager.ACTION_REQUEST_PERMISSIONS)
                        .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
                        .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results));
        idle();
    }

    /** A USB video device, as a UVC camera shows itself. */
    public static UsbDevice camera() {
        UsbInterface video = new UsbInterface(0, 0, "video", UsbConstants.USB_CLASS_VIDEO, 1, 0);
        video.setEndpoints(new UsbInterface[0]);
        UsbConfiguration configuration = new UsbConfiguration(1, "config", 0, 250);
        configuration.setInterfaces(new UsbInterface[] {video});
        return new UsbDevice.Builder("/dev/bus/usb/001/002", 0x1234, 0x5678, 0xEF, 2, 1,
                "Maker", "USB Camera", "1.0", new UsbConfiguration[] {configuration}, "1",
                false, false, false, false, false).build(new IUsbSerialReader.Stub() {
                    @Override
                    public String getSerial(String packageName) {
                        return "1";
                    }
                });
    }

    private static UsbManager usb() {
        return (UsbManager) app().getSystemService(Context.USB_SERVICE);
    }

    /** Puts the device on the bus and sends the attach broadcast. */
    public static void plugIn(UsbDevice device) {
        shadowOf(usb()).addOrUpdateUsbDevice(device, false);
        app().sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED).putExtra(UsbManager.EXTRA_DEVICE, device));
        idle();
    }

    public static void unplug(UsbDevice device) {
        shadowOf(usb()).removeUsbDevice(device);
        app().sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_DETACHED).putExtra(UsbManager.EXTRA_DEVICE, device));
        idle();
    }

    /**
     * Answers the USB permission request of the camera library's monitor, whose PendingIntent
     * broadcasts package + ".USB_PERMISSION": grants when allowed, and fills in the answer.
     */
    public static void answerUsbPermission(UsbDevice device, boolean allow) throws PendingIntent.CanceledException {
        String pkg = app().getPackageName();
        if (allow) {
            shadowOf(usb()).addOrUpdateUsbDevice(device, true);
        }
        PendingIntent.getBroadcast(app(), 0, new Intent(pkg + ".USB_PERMISSION").setPackage(pkg), PendingIntent.FLAG_MUTABLE)
                .send(app(), 0, new Intent().putExtra(UsbManager.EXTRA_DEVICE, device)
                        .putExtra(UsbManager.EXTRA_PERMISSION_GRANTED, allow));
        idle();
    }

    /**
     * A user's start with the camera: the app launched, permissions allowed, the camera plugged in
     * and allowed, the preview view shown.
     */
    public static ActivityController<? extends Activity> startWithCamera(UsbDevice camera) throws Exception {
        ActivityController<? extends Activity> controller = launch();
        answerPermissions(controller.get(), true);
        plugIn(camera);
        answerUsbPermission(camera, true);
        showSurface((TextureView) controller.get().findViewById(R.id.camera_view));
        return controller;
    }

    /** The surface the system gives a TextureView once it is drawn. */
    public static void showSurface(TextureView view) {
        view.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 640, 480);
        idle();
    }
}
