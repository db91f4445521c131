/*
 * Drives a BPControl connected through BPCommManager to a FakeMeter. Wave and result frames from
 * the meter reach an attached observer. The result is written to TB_BPMeasureResult with the user
 * and the address without colons, each event frame is acknowledged, and offline records come back
 * as JSON. The @Before step must run first, because it fetches the control from the static map
 * that @After clears.
 */
package brivaza.android.sdk.BP.bluetooth;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.database.Cursor;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import brivaza.android.sdk.BP.observer.bluetooth.Interface_Observer_Bluetooth;
import brivaza.android.sdk.BP.sync.DatabaseHelper;

@RunWith(RobolectricTestRunner.class)
public class BPControlTest {

	private final Context context = RuntimeEnvironment.getApplication();
	private FakeMeter meter;
	private BPControl control;
	private int[] wave, result;

	@Before
	public void connect() throws Exception {
		BluetoothDevice device = FakeMeter.bondedDevice("00:11:22:33:44:55", "BP5 2210");
		meter = new FakeMeter(device);
		new BPCommManager(context, "mario").startConnect(device);
		// The control is the map's value for this device, and it is there only because the
		// handshake succeeded.
		control = (BPControl) BPCommManager.mapBPDeviceConnected.get(device);
		control.controlSubject.attach(new Interface_Observer_Bluetooth() {
			public void msgMeasure(int pressure, int[] w, boolean isWave) { wave = w; }
			public void msgResult(int[] r) { result = r; }
			public void msgUserStatus(int status) {}
			public void msgAngle(int angle) {}
			public void msgBattery(int battery) {}
			public void msgError(int errorCode) {}
			public void msgInden() {}
			public void msgPowerOff() {}
			public void msgPressure(int pressure) {}
			public void msgZeroIng() {}
			public void msgZeroOver() {}
		});
	}

	@After
	public void forget() {
		BPCommManager.mapBPDeviceConnected.clear();
	}

	@Test
	public void wavesStartAfterThePressureAndTheResultIsStoredForTheUser() throws Exception {
		// FakeMeter.send returns only after the app's reader has consumed the frame, so wave can
		// be checked straight afterwards.
		meter.send(FakeMeter.frame(0, 4, 0xA1, 0x3C, 0x05, 0x55, 10, 11, 12, 13, 14, 15, 16, 17, 0, 0, 0, 0));
		assertArrayEquals(new int[] { 10, 11, 12, 13, 14, 15, 16, 17 }, wave);
		meter.send(FakeMeter.frame(0, 6, 0xA1, 0x3D, 0x05, 0x55, 20, 21, 22, 23, 24, 25, 26, 27, 0, 0, 0, 0));
		assertArrayEquals(new int[] { 20, 21, 22, 23, 24, 25, 26, 27 }, wave);

		// The observer sees the raw four bytes, while the test expects the raw 40 beside 80 to be
		// stored as a systolic of 120, that is 40 plus 80.
		meter.send(FakeMeter.frame(0, 8, 0xA1, 0x36, 40, 80, 70, 0));

		assertArrayEquals(new int[] { 40, 80, 70, 0 }, result);
		Cursor row = new DatabaseHelper(context).query("TB_BPMeasureResult", null, null);
		assertEquals(1, row.getCount());
		row.moveToFirst();
		assertEquals(120, row.getInt(row.getColumnIndex("bpHP")));
		assertEquals(80, row.getInt(row.getColumnIndex("bpLP")));
		assertEquals(70, row.getInt(row.getColumnIndex("bpHR")));
		assertEquals("mario", row.getString(row.getColumnIndex("bpun")));
		assertEquals("001122334455", row.getString(row.getColumnIndex("bpMechineDeviceID")));
		row.close();
		// Each event frame is acknowledged with its sequence number plus one.
		for (int i = 0; i < 100 && !acked(9); i++)
			Thread.sleep(10);
		// This is asserted only after polling up to 100 times 10 ms, because the acknowledgement
		// can be written after send has already returned.
		assertTrue(acked(9));
	}

	/**
	 * Matches a six-byte host frame starting 0xB0 that carries the awaited sequence number in its
	 * fourth byte.
	 */
	private boolean acked(int sn) {
		for (byte[] f : meter.written)
			if (f.length == 6 && f[0] == (byte) 0xB0 && f[3] == sn)
				return true;
		return false;
	}

	@Test
	public void offlineRecordsAreReadAsJson() throws Exception {
		// This is one record of eight bytes. For 0x40, FakeMeter reports offline.length / 8
		// records. For 0x41, it sends these bytes unchanged after A1 41 01 and a zero byte.
		meter.offline = new byte[] { (byte) (0x80 | 24), 5, 17, 10, 30, 40, 80, 70 };

		// Expects the count of 1 that the fake meter derives from the eight bytes.
		assertEquals(1, control.getOffLineDataNum());
		JSONObject record = new JSONObject(control.getOffLineData()).getJSONArray("bplinedata").getJSONObject(0);

		assertEquals(120, record.getInt("sys"));
		assertEquals(80, record.getInt("dia"));
		assertEquals(70, record.getInt("pulse"));
		assertEquals(128, record.getInt("AHR"));
		// The expected time is parsed in the JVM's default time zone and turned into epoch
		// seconds, so the record's date has to be read as local time.
		assertEquals(new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse("2024-05-17 10:30:59").getTime() / 1000,
				record.getLong("offlineDate"));
	}
}
