// Stand-in for CameraView 1.x (com.otaliastudios:cameraview): only 2.7.x is served, whose API differs.
// The callbacks RecordMessageFragment overrides, all empty by default.
package com.otaliastudios.cameraview;

import android.graphics.PointF;

import java.io.File;

public abstract class CameraListener {
    public void onCameraOpened(CameraOptions options) {}
    public void onCameraClosed() {}
    public void onCameraError(CameraException exception) {}
    public void onVideoTaken(File video) {}
    public void onPictureTaken(byte[] jpeg) {}
    public void onOrientationChanged(int orientation) {}
    public void onFocusStart(PointF point) {}
    public void onFocusEnd(boolean successful, PointF point) {}
    public void onZoomChanged(float newValue, float[] bounds, PointF[] fingers) {}
    public void onExposureCorrectionChanged(float newValue, float[] bounds, PointF[] fingers) {}
}
