/*
 * Puts a single bonded device on an enabled shadow adapter, with a FakeMeter playing the meter on
 * its connection, and drives the measure page from search to save. Each phase waits through
 * rig.await on something it can observe, such as a page text, a driver log line, the dialog text
 * or the rig's received sends, because the driver answers on other threads. tearDown stops the rig
 * and empties the SDK's static map of connected meters, so the next test starts without this
 * meter.
 */
package it.torvaren.android.filodiretto.homecare.pages.pressure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.widget.Button;
import android.widget.ListView;

import java.util.Collections;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import brivaza.android.sdk.BP.bluetooth.BPCommManager;
import brivaza.android.sdk.BP.bluetooth.FakeMeter;
import it.torvaren.android.filodiretto.homecare.MeasuresRig;
import it.torvaren.android.filodiretto.homecare.R;
import it.torvaren.android.hkhealth.db.PressureDataSource;

/**
 * The pressure page with a bonded BP5 played by the test: listed, connected, a measurement that
 * stops at the licence refusal, and a result the meter sends that is saved and sent.
 */
@RunWith(RobolectricTestRunner.class)
public class PressureMeasureFragmentTest {
	/**
	 * Used both for the bonded device and for the meter the fake plays.
	 */
	private static final String MAC = "00:11:22:AA:BB:55";
	private MeasuresRig rig;

	@After
	public void tearDown() {
		rig.stop();
		// The map is static, so without clearing it a later test in the same JVM would find this
		// meter already connected.
		BPCommManager.mapBPDeviceConnected.clear();
	}

	/**
	 * Scans the log lines Robolectric captured for the driver's tag and matches whole messages
	 * exactly, not substrings.
	 */
	private static boolean logged(String text) {
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("iHealth BP5 Driver"))
			if (item.msg.equals(text))
				return true;
		return false;
	}

	@Test
	public void aBondedBp5IsListedConnectedAndItsMeasurementStopsAtTheLicence() throws Exception {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		shadowOf(adapter).setEnabled(true);
		BluetoothDevice device = FakeMeter.bondedDevice(MAC, "BP5 2210");
		// Only this device is bonded, so the search must list exactly one row.
		shadowOf(adapter).setBondedDevices(Collections.singleton(device));
		FakeMeter meter = new FakeMeter(device);
		rig = new MeasuresRig().start();
		rig.open(PressureMeasureFragment.ID());

		rig.click(R.id.B_instrument_measure_search);
		ListView list = (ListView) rig.view(R.id.LV_instrument_measure_devices);
		assertEquals(1, list.getAdapter().getCount());
		Button select = (Button) list.getAdapter().getView(0, null, list).findViewById(R.id.B_listitem_device);
		assertEquals("SELEZIONA", select.getText().toString());
		select.performClick();
		// Waits until the page shows its measuring title after the connection. The battery text is
		// read only after that.
		rig.await(() -> rig.text(R.id.TV_instrument_measure_message).equals("MISURAZIONE PRESSIONE"));
		assertEquals("Livello batteria dispositivo: 80%", rig.text(R.id.TV_instrument_measure_battery));

		rig.click(R.id.B_instrument_measure_start);
		// Waits on the driver's log line rather than a view, because the message already reads as
		// in progress whether or not the start was refused.
		rig.await(() -> logged("USER STATUS: 6"));
		assertTrue(rig.text(R.id.TV_instrument_measure_messagedesc).startsWith("Misurazione in corso"));
		assertFalse("no start command after a refusal", meter.sawCommand(0x31));

		// The meter sends a result on its own, and the page still takes it and shows the result
		// dialog.
		meter.send(FakeMeter.frame(0, 6, 0xA1, 0x36, 40, 80, 70, 0));
		rig.await(() -> rig.dialogText().startsWith("MISURAZIONE EFFETTUATA"));
		// Saving both sends and stores the measure, and each effect is awaited on its own below.
		ShadowDialog.getLatestDialog().findViewById(R.id.B_dialog_save).performClick();
		rig.await(() -> !rig.received.isEmpty());
		JSONObject sent = rig.received.get(0);
		assertEquals("P", sent.getString("type_parametro"));
		JSONObject press = sent.getJSONObject("dett").getJSONObject("press");
		assertEquals("120", press.getString("sistolica"));
		assertEquals("80", press.getString("diastolica"));
		assertEquals("70", press.getString("frequenza"));
		assertEquals("BP5", sent.getJSONObject("MisuraGen").getString("strumento"));
		PressureDataSource stored = new PressureDataSource(rig.activity);
		// The stored record carries the same instrument name as the sent one.
		rig.await(() -> !stored.getAllRecords(MeasuresRig.EMAIL).isEmpty());
		assertEquals("BP5", stored.getAllRecords(MeasuresRig.EMAIL).get(0).getInstr());
	}
}
