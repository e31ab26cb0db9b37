package com.prirevia.android.activtiy.qrcode.ui;

import android.content.Context;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.WindowManager;

import com.google.android.gms.common.images.Size;
import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.Frame;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.List;

/**
 * Opens the back camera, shows its preview on a SurfaceHolder turned upright for the display, and
 * hands every preview frame (NV21, in the camera's own landscape pixels) to the detector with the
 * rotation that turns it upright.
 */
public class CameraSource {

    private final Context mContext;
    private final Detector<?> mDetector;
    private String mFocusMode;
    private Camera mCamera;
    private Size mPreviewSize;
    private int mRotation;

    private CameraSource(Context context, Detector<?> detector) {
        mContext = context;
        mDetector = detector;
    }

    public static class Builder {
        private final CameraSource mCameraSource;

        public Builder(Context context, Detector<?> detector) {
            mCameraSource = new CameraSource(context, detector);
        }

        /**
         * Used only where the camera supports the mode.
         */
        public Builder setFocusMode(String mode) {
            mCameraSource.mFocusMode = mode;
            return this;
        }

        public CameraSource build() {
            return mCameraSource;
        }
    }

    /**
     * Does nothing while the camera is already open.
     */
    public CameraSource start(SurfaceHolder holder) throws IOException {
        if (mCamera != null) {
            return this;
        }
        mCamera = Camera.open();
        Camera.Parameters parameters = mCamera.getParameters();
        List<String> focusModes = parameters.getSupportedFocusModes();
        // An unset or unsupported mode is skipped, because setParameters throws on a focus mode
        // the camera does not list.
        if (focusModes != null && focusModes.contains(mFocusMode)) {
            parameters.setFocusMode(mFocusMode);
        }
        // This must match the format given to Frame.Builder in the callback, or the detector reads
        // the bytes with the wrong layout.
        parameters.setPreviewFormat(ImageFormat.NV21);
        mCamera.setParameters(parameters);
        // This runs before the callback is registered and the preview starts, so the very first
        // frame already carries the right rotation.
        setRotation();
        // The size is read back after setParameters because the camera picks the preview size.
        // Every frame's width and height come from it.
        Camera.Size size = mCamera.getParameters().getPreviewSize();
        mPreviewSize = new Size(size.width, size.height);
        mCamera.setPreviewDisplay(holder);
        mCamera.setPreviewCallback(new Camera.PreviewCallback() {
            @Override
            public void onPreviewFrame(byte[] data, Camera camera) {
                // ByteBuffer.wrap shares the camera's array without copying. The size stays
                // landscape and the rotation tells the detector how to turn it upright.
                mDetector.receiveFrame(new Frame.Builder()
                        .setImageData(ByteBuffer.wrap(data), mPreviewSize.getWidth(), mPreviewSize.getHeight(), ImageFormat.NV21)
                        .setRotation(mRotation)
                        .build());
            }
        });
        mCamera.startPreview();
        return this;
    }

    /**
     * Turns the preview by the back camera's mounting angle less the display's rotation, and keeps
     * that angle for the frames as a Frame.ROTATION_* value (a quarter turn each).
     */
    private void setRotation() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int id = 0; id < Camera.getNumberOfCameras(); id++) {
            Camera.getCameraInfo(id, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                break;
            }
        }
        WindowManager windowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        int degrees = windowManager.getDefaultDisplay().getRotation() * 90;
        // Adding 360 keeps the angle non-negative. For example, a camera mounted at 90 in portrait
        // (0) gives 90. At ROTATION_90 (90 degrees) it gives (90 - 90 + 360) % 360 = 0.
        int rotation = (info.orientation - degrees + 360) % 360;
        mCamera.setDisplayOrientation(rotation);
        // The result is 0 to 3, in step with Frame.ROTATION_0 to ROTATION_270. An angle of 90
        // gives 1.
        mRotation = rotation / 90;
    }

    public void stop() {
        if (mCamera != null) {
            // The callback is cleared before stopping and releasing, so no frame reaches the
            // detector from a camera being torn down.
            mCamera.setPreviewCallback(null);
            mCamera.stopPreview();
            mCamera.release();
            // Setting the camera to null lets a later start open it again.
            mCamera = null;
        }
    }

    public void release() {
        stop();
        // Unlike stop, this also releases the detector. Call it only when this source is finished
        // with.
        mDetector.release();
    }

    /**
     * Takes a Camera.Parameters flash mode; does nothing while the camera is closed.
     */
    public void setFlashMode(String mode) {
        if (mCamera != null) {
            // Fresh parameters are read here so the focus mode and format set in start are kept.
            Camera.Parameters parameters = mCamera.getParameters();
            parameters.setFlashMode(mode);
            mCamera.setParameters(parameters);
        }
    }

    /**
     * The camera's preview size as it reports it (landscape); null until started.
     */
    public Size getPreviewSize() {
        return mPreviewSize;
    }
}
