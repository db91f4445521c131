/*
 * Drives HS3Control against a FakeScale on a Robolectric Bluetooth device. Setup links the bonded
 * device through HSCommManager and takes the resulting HS3Control from the manager's static map.
 * It collects the manager's link and unlink messages and the control's observer messages as
 * strings in one queue. Each test sends scale frames and checks the queued messages in arrival
 * order, the frames the app wrote and, for a weighing, the row stored in TB_HSResult. In these
 * frames byte 3 is the command and byte 4 the sequence number.
 */
package com.brivaza.android.sdk.hs.bluetooth;

import static com.brivaza.android.sdk.hs.bluetooth.FakeScale.frame;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.database.Cursor;

import com.brivaza.android.sdk.hs.data.HSDataBase;
import com.brivaza.android.sdk.hs.observer_comm.Interface_Observer_CommMsg_HS;
import com.brivaza.android.sdk.hs.observer_hs3.Interface_Observer_HS3;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class HS3ControlTest {
	/**
	 * Both observers feed this one queue, so assertions also check the order of link, status,
	 * result and error messages across them.
	 */
	private final BlockingQueue<String> events = new LinkedBlockingQueue<String>();
	private Application app;
	private BluetoothDevice device;
	private FakeScale scale;
	private HS3Control control;
	/** The scale acks the app's commands 0x20 (clock), 0x23 (link), 0x25 (offline since), 0x27 (history). */
	private boolean scaleAnswers = true;

	@Before
	public void connect() throws Exception {
		app = RuntimeEnvironment.getApplication();
		device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:AA:BB:CC");
		shadowOf(device).setName("iHealth HS3");
		shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED);
		// Only the four listed commands get a reply: a 0xFF ack whose sequence byte is the
		// request's plus one. Every other frame gets null, meaning no reply.
		scale = new FakeScale(device, f -> {
			int cmd = f[3] & 0xFF;
			boolean command = cmd == 0x20 || cmd == 0x23 || cmd == 0x25 || cmd == 0x27;
			return command && scaleAnswers ? frame(0xA0, 0, 0xA6, 0xFF, f[4] + 1) : null;
		});
		HSCommManager hs = HSCommManager.getInstance();
		hs.init(app);
		hs.msgSubject.attach(new Interface_Observer_CommMsg_HS() {
			public void msgDeviceConnect_Hs(String mac, String type) { events.add("link " + mac + " " + type); }
			public void msgDeviceDisconnect_Hs(String mac, String type) { events.add("unlink " + mac + " " + type); }
		});
		// The link message is read with a non-waiting poll, so startBlueToothConnect must have
		// queued it before returning.
		assertTrue(hs.startBlueToothConnect(device));
		assertEquals("link 001122AABBCC HS3", events.poll());
		// The map key is the MAC address without colons.
		control = (HS3Control) HSCommManager.mapHS3DeviceConnected.get("001122AABBCC");
		scale.reader = control.commBluetoothForHS3.thread;
		control.hs3Subject.attach(new Interface_Observer_HS3() {
			public void msgConnectResult(boolean connected) { events.add("connected " + connected); }
			public void msgUserStatus(int userStatus) { events.add("status " + userStatus); }
			public void msgError(int errorCode) { events.add("error " + errorCode); }
			public void msgResult(String resultJson) { events.add(resultJson); }
			public void msgOffLineData(String offlineJson) { events.add(offlineJson); }
		});
	}

	@After
	public void unlink() throws Exception {
		control.disconnect();
		scale.close();
		// The connected-device map is static, so it is emptied before the next test runs.
		HSCommManager.mapHS3DeviceConnected.clear();
	}

	/**
	 * Waits up to five seconds and returns null on timeout, so a missing message fails its
	 * assertion instead of blocking the test.
	 */
	private String next() throws InterruptedException {
		return events.poll(5, TimeUnit.SECONDS);
	}

	@Test
	public void weighingWithTheLicenceRefused() throws Exception {
		control.connect(app, "patient", "", "");
		// The maker's licence service refuses; HS3Control gates nothing on it.
		assertEquals("status 6", next());

		// The scale asks for the clock: ack, then the clock is set and acked.
		scale.send(frame(0xA0, 0, 0xA6, 0x32, 0x05));
		assertEquals("connected true", next());
		// Trace: the clock request came with sequence 5, so the app's first frame is a 0xFF ack
		// with sequence 6 and its second is the 0x20 clock command.
		assertEquals(0xFF, scale.written.get(0)[3] & 0xFF);
		assertEquals(6, scale.written.get(0)[4]);
		assertEquals(0x20, scale.written.get(1)[3] & 0xFF);

		// 2024-05-06 15:30:20, 72.5 kg
		scale.send(frame(0xA0, 0, 0xA6, 0x28, 0x07, 0x61, 0x4D, 0x37, 0x94, 0x07, 0x25));
		JSONObject result = new JSONObject(next()).getJSONArray("onLineData").getJSONObject(0);
		assertEquals("72.5", result.getString("weightResult"));
		assertEquals("2024-05-06 15:30:20", result.getString("offlineDate"));
		// The weighing is stored exactly once, under the user id given to connect.
		HSDataBase db = new HSDataBase(app);
		Cursor c = db.database.rawQuery("select WeightValue, UserId from TB_HSResult", null);
		assertTrue(c.moveToFirst());
		assertEquals(72.5, c.getDouble(0), 0.001);
		assertEquals("patient", c.getString(1));
		assertEquals(1, c.getCount());
		c.close();
		db.close();
	}

	@Test
	public void historyAnnouncedThenSent() throws Exception {
		// No connect call here: the 0x26 announcement of two records and the two 0x21 record
		// frames are handled on the link alone, and both records arrive in one message.
		scale.send(frame(0xA0, 0, 0xA6, 0x26, 0x03, 0x02));
		scale.send(frame(0xA0, 0, 0xA6, 0x21, 0x05, 0x61, 0x4D, 0x37, 0x94, 0x07, 0x25, 0x00));
		scale.send(frame(0xA0, 0, 0xA6, 0x21, 0x07, 0x61, 0x4C, 0x20, 0x00, 0x10, 0x04, 0x00));
		JSONObject history = new JSONObject(next());
		assertEquals(2, history.getJSONArray("offlineData").length());
		assertEquals("100.4", history.getJSONArray("offlineData").getJSONObject(1).getString("weightResult"));
		assertEquals("2024-05-06 02:00:00", history.getJSONArray("offlineData").getJSONObject(1).getString("offlineDate"));
		// After the announcement the app writes the 0x27 history command.
		assertTrue(scale.written.stream().anyMatch(f -> (f[3] & 0xFF) == 0x27));
	}

	@Test
	public void errorsAndLostLink() throws Exception {
		// The code in the 0x22 frame's payload reaches msgError unchanged.
		scale.send(frame(0xA0, 0, 0xA6, 0x22, 0x09, 0x03));
		assertEquals("error 3", next());

		// With acks off, the scale's clock request ends in msgConnectResult(false), because the
		// app's clock command goes unanswered.
		scaleAnswers = false;
		scale.send(frame(0xA0, 0, 0xA6, 0x32, 0x0B));
		assertEquals("connected false", next());

		// Closing the fake drops the link: the manager reports the unlink and removes the control
		// from its map.
		scale.close();
		assertEquals("unlink 001122AABBCC HS3", next());
		assertNull(HSCommManager.mapHS3DeviceConnected.get("001122AABBCC"));
	}
}
