/*
 * Bonds one shadow device with the scale's name, attaches a FakeScale to it with an auto-reply
 * rule, and drives the weight measure page from search to a saved measure. The fake's reader is
 * the thread that the SDK's control opens, and that thread exists only after connection. So the
 * test awaits the connected map before sending any frame. tearDown stops the rig, closes the fake
 * and empties the static map of connected scales.
 */
package it.torvaren.android.filodiretto.homecare.pages.weight;

import static com.brivaza.android.sdk.hs.bluetooth.FakeScale.frame;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.widget.ListView;

import com.brivaza.android.sdk.hs.bluetooth.FakeScale;
import com.brivaza.android.sdk.hs.bluetooth.HS3Control;
import com.brivaza.android.sdk.hs.bluetooth.HSCommManager;

import it.torvaren.android.filodiretto.homecare.MeasuresRig;
import it.torvaren.android.filodiretto.homecare.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;

/**
 * The weight page with a bonded HS3 played by the test: listed, connected with the licence
 * refused, and a weighing that reaches the page and is saved and sent.
 */
@RunWith(RobolectricTestRunner.class)
public class WeightMeasureFragmentTest {
	private static final String MAC = "00:11:22:AA:BB:33";
	private MeasuresRig rig;
	/**
	 * Kept as a field so tearDown can close it.
	 */
	private FakeScale scale;

	@After
	public void tearDown() throws Exception {
		rig.stop();
		scale.close();
		HSCommManager.mapHS3DeviceConnected.clear();
	}

	@Test
	public void weighingReachesThePageAndIsSent() throws Exception {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		shadowOf(adapter).setEnabled(true);
		BluetoothDevice device = adapter.getRemoteDevice(MAC);
		shadowOf(device).setName("iHealth HS3");
		shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED);
		shadowOf(adapter).setBondedDevices(Collections.singleton(device));
		FakeScale.forgetManager();
		// the scale acks the clock the app sets
		scale = new FakeScale(device, f -> f[3] == 0x20 ? frame(0xA0, 0, 0xA6, 0xFF, f[4] + 1) : null);
		rig = new MeasuresRig().start();
		rig.open(WeightMeasureFragment.ID());

		rig.click(R.id.B_instrument_measure_search);
		ListView list = (ListView) rig.view(R.id.LV_instrument_measure_devices);
		assertEquals(1, list.getAdapter().getCount());
		list.getAdapter().getView(0, null, list).findViewById(R.id.B_listitem_device).performClick();
		// The map key is the address without colons, here 001122AABB33.
		rig.await(() -> HSCommManager.mapHS3DeviceConnected.get("001122AABB33") != null);
		// The scale writes into the SDK control's own communication thread, which can be reached
		// only once the scale is connected.
		scale.reader = ((HS3Control) HSCommManager.mapHS3DeviceConnected.get("001122AABB33")).commBluetoothForHS3.thread;

		// the licence is refused; the scale asks for the clock, which the page takes as connected
		scale.send(frame(0xA0, 0, 0xA6, 0x32, 0x05));
		// The page's title change is the sign that it treats the scale as connected.
		rig.await(() -> rig.text(R.id.TV_instrument_measure_message).equals("MISURAZIONE PESO"));

		scale.send(frame(0xA0, 0, 0xA6, 0x28, 0x07, 0x61, 0x4D, 0x37, 0x94, 0x07, 0x25));
		rig.await(() -> rig.dialogText().startsWith("MISURAZIONE EFFETTUATA"));
		// The progress view reaches 100% once the weighing arrives.
		assertEquals("100%", rig.text(R.id.TV_instrument_measure_progressvalue));
		assertTrue(rig.dialogText().contains("HS3"));

		ShadowDialog.getLatestDialog().findViewById(R.id.B_dialog_save).performClick();
		rig.await(() -> !rig.received.isEmpty());
		JSONObject sent = rig.received.get(0);
		assertEquals("W", sent.getString("type_parametro"));
		// The device weighing is sent with the same two-decimal text the manual page produces.
		assertEquals("72.50", sent.getJSONObject("dett").getJSONObject("peso").getString("peso"));
		assertEquals("HS3", sent.getJSONObject("MisuraGen").getString("strumento"));
	}
}
