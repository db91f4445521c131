/*
 * Surface view that shows a camera's preview: it registers itself for its own surface's events,
 * showSurfaceView binds a camera to the surface and starts the preview with the frame callback,
 * and surfaceCreated binds the camera again when the surface appears after the camera was given.
 */
package it.torvaren.android.hkhealth.ui.camera;

import android.content.Context;
import android.hardware.Camera;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import it.torvaren.android.hkhealth.util.Utility;

import java.io.IOException;

/**
 * Surface showing the camera preview; each preview frame goes to the given callback.
 */
public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {
    Camera mCamera;
    private Camera.PreviewCallback previewCallback;

    public CameraPreview(Context context, Camera.PreviewCallback previewCallback) {
        super(context);
        this.previewCallback = previewCallback;
        getHolder().addCallback(this);
    }

    /**
     * The display is set before startPreview; if setPreviewDisplay fails, the error is only logged
     * and the preview is still started.
     */
    public void showSurfaceView(Camera camera) {
        mCamera = camera;
        try {
            mCamera.setPreviewDisplay(getHolder());
        } catch (IOException e) {
            Utility.writeLog(Log.WARN, "CameraPreview", "setPreviewDisplay failed: " + e.getMessage());
        }
        mCamera.setPreviewCallback(previewCallback);
        mCamera.startPreview();
    }

    public void surfaceCreated(SurfaceHolder holder) {
        // Null until showSurfaceView has run, and then nothing is bound here.
        if (mCamera != null) {
            try {
                mCamera.setPreviewDisplay(holder);
            } catch (IOException e) {
                Utility.writeLog(Log.WARN, "CameraPreview", "setPreviewDisplay failed: " + e.getMessage());
            }
        }
    }

    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    public void surfaceDestroyed(SurfaceHolder holder) {
    }
}
