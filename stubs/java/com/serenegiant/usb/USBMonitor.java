/*
 * Stand-in for the UVC camera library, which no registry serves: watches USB video devices through
 * Android's UsbManager (attach, detach, permission, open).
 */
package com.serenegiant.usb;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbManager;

import java.util.ArrayList;
import java.util.List;

public class USBMonitor {

    public interface OnDeviceConnectListener {
        void onAttach(UsbDevice device);

        void onDettach(UsbDevice device);

        /**
         * In this stub the listener receives the raw UsbDeviceConnection. The library's listener
         * instead gets its own control block and a createNew flag, and it also has an onDisconnect
         * callback, which this stub's listener lacks.
         */
        void onConnect(UsbDevice device, UsbDeviceConnection connection);

        /** Permission refused, or the device did not open. */
        void onCancel(UsbDevice device);
    }

    private final Context mContext;
    private final UsbManager mUsbManager;
    private final OnDeviceConnectListener mListener;
    private final String mPermissionAction;
    private boolean mRegistered;

    public USBMonitor(Context context, OnDeviceConnectListener listener) {
        mContext = context.getApplicationContext();
        mUsbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        mListener = listener;
        mPermissionAction = mContext.getPackageName() + ".USB_PERMISSION";
    }

    /** Registers once, and reports each video device already attached. */
    public void register() {
        if (!mRegistered) {
            IntentFilter filter = new IntentFilter(mPermissionAction);
            filter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
            filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
            mContext.registerReceiver(mReceiver, filter);
            mRegistered = true;
        }
        for (UsbDevice device : getDeviceList()) {
            mListener.onAttach(device);
        }
    }

    public void unregister() {
        if (mRegistered) {
            mContext.unregisterReceiver(mReceiver);
            mRegistered = false;
        }
    }

    public List<UsbDevice> getDeviceList() {
        List<UsbDevice> devices = new ArrayList<>();
        for (UsbDevice device : mUsbManager.getDeviceList().values()) {
            if (isVideo(device)) {
                devices.add(device);
            }
        }
        return devices;
    }

    /** The system answers with the permission broadcast; it adds the device and the answer. */
    public void requestPermission(UsbDevice device) {
        // This stub asks the system even when the device is already permitted, so onConnect only
        // ever comes from the receiver's permission broadcast. The library's monitor connects
        // straight away in that case, without asking.
        Intent intent = new Intent(mPermissionAction).setPackage(mContext.getPackageName());
        mUsbManager.requestPermission(device,
                PendingIntent.getBroadcast(mContext, 0, intent, PendingIntent.FLAG_MUTABLE));
    }

    private static boolean isVideo(UsbDevice device) {
        if (device.getDeviceClass() == UsbConstants.USB_CLASS_VIDEO) {
            return true;
        }
        for (int i = 0; i < device.getInterfaceCount(); i++) {
            if (device.getInterface(i).getInterfaceClass() == UsbConstants.USB_CLASS_VIDEO) {
                return true;
            }
        }
        return false;
    }

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
            if (device == null) {
                return;
            }
            String action = intent.getAction();
            if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(action)) {
                if (isVideo(device)) {
                    mListener.onAttach(device);
                }
            } else if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action)) {
                if (isVideo(device)) {
                    mListener.onDettach(device);
                }
            } else {
                UsbDeviceConnection connection = intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)
                        ? mUsbManager.openDevice(device) : null;
                if (connection != null) {
                    mListener.onConnect(device, connection);
                } else {
                    mListener.onCancel(device);
                }
            }
        }
    };
}
