/*
 * Runs the barcode scanner fragment inside the activity and feeds its camera generated preview
 * frames. startScanner attaches the fragment and returns the preview's camera set to 200x200,
 * frame() renders text as a grey image of that size, and invokePreviewCallback hands the bytes to
 * the scanner synchronously. The tests check what a decoded code leaves in the activity and
 * whether the preview stops.
 */
package it.torvaren.android.hkhealth.ui.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Camera;
import android.widget.FrameLayout;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import it.torvaren.android.hkhealth.MainActivity;
import it.torvaren.android.hkhealth.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;

@RunWith(RobolectricTestRunner.class)
public class ScanFragmentTest {
	private static final String STRIP_CODE = "0A141E28323C4650141E28323C46505A646E78828C96A0AAB4BE1E2F0102";

	private Camera startScanner(MainActivity activity) {
		ScanFragment fragment = new ScanFragment();
		fragment.setActivity(activity);
		// the page to return to (the glycaemia measure page in the app)
		fragment.config.put("CALLBACK", 4711L);
		activity.getSupportFragmentManager().beginTransaction().replace(R.id.frame_container, fragment).commit();
		// Runs the commit now; without it the fragment's views, and so the preview looked up next,
		// would not exist yet.
		activity.getSupportFragmentManager().executePendingTransactions();
		return previewCamera(activity);
	}

	/** The camera the scanner's preview shows, set to 200x200 frames. */
	private Camera previewCamera(MainActivity activity) {
		FrameLayout preview = (FrameLayout) activity.findViewById(R.id.FL_scanner_camera_preview);
		// Expects the CameraPreview as the container's first child; any other view there fails the
		// cast.
		Camera camera = ((CameraPreview) preview.getChildAt(0)).mCamera;
		assertNotNull("no camera in the preview", camera);
		Camera.Parameters parameters = camera.getParameters();
		// Matches the 200x200 byte arrays that frame() builds.
		parameters.setPreviewSize(200, 200);
		camera.setParameters(parameters);
		return camera;
	}

	/** A grey 200x200 camera frame (Y800) showing the given text as a QR code, or blank. */
	private static byte[] frame(String text) throws Exception {
		byte[] data = new byte[200 * 200];
		// An empty BitMatrix is all light, so a null text gives a uniform frame with nothing to
		// decode.
		BitMatrix matrix = text == null ? new BitMatrix(200, 200) : new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200);
		for (int y = 0; y < 200; y++)
			for (int x = 0; x < 200; x++)
				data[y * 200 + x] = (byte) (matrix.get(x, y) ? 0 : 255);
		return data;
	}

	@Test
	public void qrFrameGivesTheStripCode() throws Exception {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		Camera camera = startScanner(activity);
		ShadowCamera shadowCamera = shadowOf(camera);
		assertTrue(shadowCamera.isPreviewing());

		shadowCamera.invokePreviewCallback(frame(STRIP_CODE));

		assertEquals(STRIP_CODE, activity.get("GLYCEMIABARCODE"));
		assertEquals("Y", activity.get("GLYCEMIABARCODEJUSTREAD"));
		assertFalse(shadowCamera.isPreviewing());
		assertTrue(shadowCamera.isReleased());
	}

	@Test
	public void frameWithoutCodeKeepsScanning() throws Exception {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		Camera camera = startScanner(activity);

		shadowOf(camera).invokePreviewCallback(frame(null));

		assertNull(activity.get("GLYCEMIABARCODE"));
		assertTrue(shadowOf(camera).isPreviewing());
	}

	@Test
	public void qrFrameIsStillReadAfterPauseAndResume() throws Exception {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		startScanner(controller.get());
		controller.pause().resume();

		// The camera is fetched and sized again rather than reused, so the test holds whether
		// resume keeps the old camera or opens another.
		Camera camera = previewCamera(controller.get());
		assertTrue(shadowOf(camera).isPreviewing());
		shadowOf(camera).invokePreviewCallback(frame(STRIP_CODE));

		assertEquals(STRIP_CODE, controller.get().get("GLYCEMIABARCODE"));
	}
}
