/*
 * Runs Hs4sControl over a FakeScale whose replies come from answer(), and reads the control's
 * output from the broadcasts registered for on the application. The single test links the device
 * and connects with a user whose licence is refused. It then checks that the control writes no
 * measure or offline request. It also checks that the control still acks, broadcasts and stores a
 * result the scale sends by itself, and fetches the offline records once the scale announces them.
 * Here byte 3 is the sequence number and byte 5 the command.
 */
package com.brivaza.android.sdk.hs.bluetooth;

import static com.brivaza.android.sdk.hs.bluetooth.FakeScale.frame;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Looper;

import com.brivaza.android.sdk.hs.data.HSDataBase;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class Hs4sControlTest {
	private final List<Intent> received = new ArrayList<Intent>();
	/**
	 * Counts the 0x42 chunk requests the app has made; the first gets a record and any later one
	 * gets the end.
	 */
	private int chunks = 0;

	/** The scale's side: handshake F1 → FF, FA → FB (48 bytes), FC → FD; offline count and chunks. */
	private byte[] answer(byte[] f) {
		// Every reply carries the request's sequence plus one.
		int seq = f[3] + 1;
		switch (f[5] & 0xFF) {
		case 0xF1:
			return frame(0xA0, 0, 0, seq, 0xA6, 0xFF);
		case 0xFA:
			// Six leading bytes followed by 48 zero challenge bytes.
			int[] challenge = new int[6 + 48];
			challenge[0] = 0xA0; challenge[3] = seq; challenge[4] = 0xA6; challenge[5] = 0xFB;
			return frame(challenge);
		case 0xFC:
			return frame(0xA0, 0, 0, seq, 0xA6, 0xFD);
		case 0x41:
			return frame(0xA0, 0, 0, seq, 0xA6, 0x41, 0x00, 0x01);
		case 0x42:
			// one 16-byte record (2024-05-06 08:15:00, 70.0 kg) flagged "more", then the end
			return chunks++ == 0
					? frame(0xA0, 0, 0, seq, 0xA6, 0x42, 0, 0, 0, 1, 0x07, 0xE8, 5, 6, 8, 15, 0, 0x02, 0xBC, 0, 0, 0)
					: frame(0xA0, 0, 0, seq, 0xA6, 0x42, 0, 0, 0, 0);
		default:
			return null;
		}
	}

	private Intent await(String action) throws InterruptedException {
		// Broadcasts are delivered on the main looper, so each of up to 500 rounds runs it,
		// searches the received intents, then sleeps 10 ms. That gives about five seconds before
		// failing.
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			for (Intent intent : received)
				if (intent.getAction().equals(action))
					return intent;
			Thread.sleep(10);
		}
		throw new AssertionError("no " + action);
	}

	@Test
	public void measureAndOfflineDataWithTheLicenceRefused() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:AA:BB:DD");
		shadowOf(device).setName("iHealth HS4S");
		FakeScale scale = new FakeScale(device, this::answer);
		IntentFilter filter = new IntentFilter();
		for (String action : new String[] { Hs4sControl.MSG_HS4S_CONNECTED, Hs4sControl.MSG_HS4S_USER_DATA,
				Hs4sControl.MSG_HS4S_RESULT_DATA, Hs4sControl.MSG_HS4S_OFFLINE_DATA })
			filter.addAction(action);
		app.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				received.add(intent);
			}
		}, filter);
		HSCommManager.getInstance().init(app);

		assertTrue(HSCommManager.getInstance().startBlueToothConnect(device));
		// The MAC extra is the address without colons, the same key the manager's map uses below.
		assertEquals("001122AABBDD", await(Hs4sControl.MSG_HS4S_CONNECTED).getStringExtra(Hs4sControl.MSG_HS4S_MAC));
		Hs4sControl control = (Hs4sControl) HSCommManager.mapHS4SDeviceConnected.get("001122AABBDD");

		control.connect(app, "patient", "account", "key", 1);
		// 6 is the refused-licence status, the same value the HS3 test expects.
		assertEquals(6, await(Hs4sControl.MSG_HS4S_USER_DATA).getIntExtra(Hs4sControl.MSG_HS4S_USER_DATA_EXTRA, 0));
		// refused: the measure and offline requests are not sent
		int sent = scale.written.size();
		control.startMeasure();
		control.getOfflineData();
		assertEquals(sent, scale.written.size());

		// a result the scale sends on its own is acked, broadcast and stored
		scale.send(frame(0xA0, 0, 0, 0x21, 0xA6, 0x36, 0x02, 0xBC));
		// The weight bytes 0x02, 0xBC make 0x02BC, which is 700, and the broadcast float is 70.0.
		assertEquals(70.0f, await(Hs4sControl.MSG_HS4S_RESULT_DATA).getFloatExtra(Hs4sControl.MSG_HS4S_RESULT_DATA_EXTRA, 0), 0.01f);
		// The app's ack echoes the result's command, 0x36.
		assertEquals(0x36, scale.written.get(scale.written.size() - 1)[5]);
		HSDataBase db = new HSDataBase(app);
		Cursor c = db.database.rawQuery("select WeightValue from TB_HSResult where UserId = ?", new String[] { "patient" });
		assertTrue(c.moveToFirst());
		assertEquals(70.0, c.getDouble(0), 0.001);
		c.close();
		db.close();

		// the scale announces its offline records: count, then chunks until the last
		scale.send(frame(0xA0, 0, 0, 0x23, 0xA6, 0x33, 0x02));
		String offline = await(Hs4sControl.MSG_HS4S_OFFLINE_DATA).getStringExtra(Hs4sControl.MSG_HS4S_OFFLINE_DATA_EXTRA);
		JSONObject record = new JSONObject(offline).getJSONArray("offline").getJSONObject(0);
		assertEquals("2024-05-06 08:15:00", record.getString("offlineDate"));
		assertEquals("70.0", record.getString("weightResult"));
		// Two chunk requests: one that got the record flagged more, and one that got the end.
		assertEquals(2, chunks);

		control.disconnect();
		scale.close();
		// The map is static; emptying it keeps this control from leaking into the next test.
		HSCommManager.mapHS4SDeviceConnected.clear();
	}
}
