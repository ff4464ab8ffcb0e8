/* Stand-in for the UVC camera library, which no registry serves: the view that shows the preview. */
package com.serenegiant.usb.widget;

import android.view.Surface;

public interface CameraViewInterface {

    interface Callback {
        void onSurfaceCreated(CameraViewInterface view, Surface surface);

        void onSurfaceChanged(CameraViewInterface view, Surface surface, int width, int height);

        void onSurfaceDestroy(CameraViewInterface view, Surface surface);
    }

    void setCallback(Callback callback);

    /** null while the view has no surface. */
    Surface getSurface();

    float getRotation();

    void setRotation(float rotation);

    void setScaleX(float scaleX);

    void setScaleY(float scaleY);
}
