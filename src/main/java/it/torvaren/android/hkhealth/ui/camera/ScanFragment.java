/*
 * Shows a live camera preview, decodes QR codes from its frames with the ZBar scanner and hands
 * the first decoded value back to the main activity. onCreateView opens the camera and attaches
 * the preview; onPause and onDestroy release it, and onResume opens it again. Each preview frame
 * goes to previewCb. On a hit, previewCb stops the preview and calls setBarcodeAndReturn, which
 * stores the value and then either selects the callback screen or sends a BACK key. Auto-focus
 * repeats through autoFocusCB and doAutoFocus while previewing is true.
 */
package it.torvaren.android.hkhealth.ui.camera;

import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.splunk.mint.Mint;
import com.splunk.mint.MintLogLevel;

import it.torvaren.android.hkhealth.BaseFragment;
import it.torvaren.android.hkhealth.R;
import it.torvaren.android.hkhealth.util.Utility;

import net.sourceforge.zbar.Config;
import net.sourceforge.zbar.Image;
import net.sourceforge.zbar.ImageScanner;
import net.sourceforge.zbar.Symbol;
import net.sourceforge.zbar.SymbolSet;

public class ScanFragment extends BaseFragment {
    private Camera mCamera;
    private CameraPreview mPreview;
    public ScanFragment() { layout_2 = R.layout.fragment_scanner; }
    public static long ID() { return Utility.hashlong("_SCAN"); }
    /**
     * -1 means there is no callback screen; otherwise onActivityCreated fills it from the
     * "CALLBACK" value, and setBarcodeAndReturn selects that id after a scan.
     */
    private long callbackID = -1;

    ImageScanner scanner;
    /**
     * Cleared when a code is decoded so doAutoFocus stops refocusing; onResume sets it back before
     * reopening the camera.
     */
    private boolean previewing = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View local_rootView = inflater.inflate(R.layout.fragment_scanner, container, false);
        // Created before the camera opens because autoFocusCB posts to it.
        autoFocusHandler = new Handler();
        boolean local_isCameraOpenedAndInstantiated = safeCameraOpenInView(local_rootView);
        // A failed open is only logged; the view is returned without a preview.
        if (!local_isCameraOpenedAndInstantiated) {
            Utility.writeLog(Log.DEBUG, "CameraGuide", "Error, Camera failed to open");
        }
        return local_rootView;
    }

    @Override
    public void onActivityCreated(Bundle local_bundleForActivity) {
        super.onActivityCreated(local_bundleForActivity);
        callbackID = (long) get("CALLBACK");
    }

    public static Camera getCameraInstance(){
        Camera c = null;
        try {
            // Camera.open opens the first back-facing camera and returns null when there is none;
            // an exception, such as the camera being busy, is logged and also yields null.
            c = Camera.open();
        }
        catch (Exception e){
            e.printStackTrace();
            Mint.logEvent("ScanFragment getCameraInstance " + e.getMessage(), MintLogLevel.Error);
        }
        return c;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reopens the camera released in onPause.
        if (mCamera == null && getView() != null) {
            // Detaches the old preview view so the frame layout does not hold two once
            // safeCameraOpenInView adds a new one.
            if (mPreview != null && mPreview.getParent() != null) {
                ((ViewGroup) mPreview.getParent()).removeView(mPreview);
            }
            previewing = true;
            safeCameraOpenInView(getView());
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        releaseCameraAndPreview();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        releaseCameraAndPreview();
    }

    /** used to release objects and free resources */
    private void releaseCameraAndPreview() {
        if (mCamera != null) {
            // The preview callback is removed first so no frame reaches previewCb while the camera
            // is stopped and released; nulling mCamera also makes doAutoFocus skip its call.
            mCamera.setPreviewCallback(null);
            mCamera.cancelAutoFocus();
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
        if (mPreview != null) {
            mPreview.destroyDrawingCache();
            mPreview.mCamera = null;
        }
    }

    private void setBarcodeAndReturn(String barcode) {
        mainActivity.set("GLYCEMIABARCODEJUSTREAD", "Y");
        mainActivity.set("GLYCEMIABARCODE", barcode);
        // With a callback id, the camera is released before switching screens; otherwise a down
        // and up pair of BACK key events leaves this screen.
        if (callbackID != -1) {
            releaseCameraAndPreview();
            mainActivity.select(callbackID);
        } else {
            // simulating BACK
            mainActivity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            mainActivity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        }
    }

    private Handler autoFocusHandler;

    private Runnable doAutoFocus = new Runnable() {
        public void run() {
            if (previewing && mCamera != null)
                mCamera.autoFocus(autoFocusCB);
        }
    };

    Camera.PreviewCallback previewCb = new Camera.PreviewCallback() {
        public void onPreviewFrame(byte[] data, Camera camera) {
            // Wraps the raw frame in a ZBar image at the current preview size, so the width and
            // height match the bytes received.
            Camera.Parameters parameters = camera.getParameters();
            Camera.Size size = parameters.getPreviewSize();

            Image barcode = new Image(size.width, size.height, "Y800");
            barcode.setData(data);

            scanner = new ImageScanner();
            scanner.setConfig(0, 0, 0);
            scanner.setConfig(Symbol.QRCODE, 0, 1);
            // Density 3 on both axes samples fewer scan lines than density 1, trading thoroughness
            // for speed on each frame.
            scanner.setConfig(Symbol.NONE, Config.X_DENSITY, 3);
            scanner.setConfig(Symbol.NONE, Config.Y_DENSITY, 3);

            int result = scanner.scanImage(barcode);

            // scanImage returns the number of symbols found, so any nonzero value stops the frame
            // callback and the preview before the result is handed on.
            if (result != 0) {
                mCamera.cancelAutoFocus();
                mCamera.setPreviewCallback(null);
                previewing = false;
                mCamera.stopPreview();

                SymbolSet syms = scanner.getResults();
                // setBarcodeAndReturn runs once, for the first decoded symbol.
                for (Symbol sym : syms) {
                    Utility.writeLog(Log.INFO, this.getClass().getSimpleName(), "barcode: " + sym.getData());
                    Utility.writeLog(Log.INFO, this.getClass().getSimpleName(), "type: " + sym.getType());
                    setBarcodeAndReturn(sym.getData());
                    break;
                }
            }
        }
    };

    // Mimic continuous auto-focusing
    Camera.AutoFocusCallback autoFocusCB = new Camera.AutoFocusCallback() {
        public void onAutoFocus(boolean success, Camera camera) {
            // Each finished focus attempt, successful or not, schedules the next one after 1000
            // ms.
            autoFocusHandler.postDelayed(doAutoFocus, 1000);
        }
    };

    private boolean safeCameraOpenInView(View view) {
        boolean qOpened = false;
        // Releases any camera already held so the device is not opened twice, e.g. when onResume
        // reopens it.
        releaseCameraAndPreview();
        mCamera = getCameraInstance();
        qOpened = (mCamera != null);
        if (qOpened == true) {
            try {
                // Scene mode and focus mode are set in separate try blocks, so a device that
                // rejects one still gets the other; setParameters throws on unsupported values.
                Camera.Parameters mCameraParams = mCamera.getParameters();
                mCameraParams.setSceneMode(Camera.Parameters.SCENE_MODE_BARCODE);
                mCamera.setParameters(mCameraParams);
            } catch (Exception ex) {
                Utility.writeLog(Log.WARN, this.getClass().getSimpleName(), "SceneMode Barcode Failed: " + ex.getMessage());
                mintLogEventError(this.getClass().getSimpleName() + " safeCameraOpenInView " + ex.getMessage());
            }
            try {
                Camera.Parameters mCameraParams = mCamera.getParameters();
                mCameraParams.setFocusMode(Camera.Parameters.FOCUS_MODE_MACRO);
                mCamera.setParameters(mCameraParams);
            } catch (Exception ex) {
                Utility.writeLog(Log.WARN, this.getClass().getSimpleName(), "Focus Mode MACRO Failed: " + ex.getMessage());
                mintLogEventError(this.getClass().getSimpleName() + " safeCameraOpenInView " + ex.getMessage());
            }
            mPreview = new CameraPreview(getActivity().getBaseContext(), previewCb);
            FrameLayout preview = (FrameLayout) view.findViewById(R.id.FL_scanner_camera_preview);
            preview.addView(mPreview);
            mPreview.showSurfaceView(mCamera);
        }
        return qOpened;
    }
}
