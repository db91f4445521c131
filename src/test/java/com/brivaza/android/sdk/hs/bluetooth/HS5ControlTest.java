/*
 * Checks HS5Control's user-slot setting against a FakeScale. After the link, set writes a payload
 * holding the slot, the id and the name. The scale answers the link query and that payload with
 * F0, carrying the request's sequence plus one. Its 0xE0 reports are turned into true or false for
 * the hs5Subject observer. In these frames byte 3 is the sequence number, byte 4 is 0xA9 and byte
 * 5 the command.
 */
package com.brivaza.android.sdk.hs.bluetooth;

import static com.brivaza.android.sdk.hs.bluetooth.FakeScale.frame;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class HS5ControlTest {

	@Test
	public void userSlotSet() throws Exception {
		BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:AA:BB:EE");
		shadowOf(device).setName("iHealth HS5");
		// the scale answers the link query (F1) and the set payload (command 0) with F0
		FakeScale scale = new FakeScale(device, f -> (f[5] == (byte) 0xF1 || f[5] == 0)
				? frame(0xA0, 0, 0xA0, f[3] + 1, 0xA9, 0xF0) : null);
		HSCommManager.getInstance().init(RuntimeEnvironment.getApplication());
		assertTrue(HSCommManager.getInstance().startBlueToothConnect(device));
		HS5Control control = (HS5Control) HSCommManager.mapHS5DeviceConnected.get("001122AABBEE");
		scale.reader = control.myBtSocketThread;
		BlockingQueue<Boolean> results = new LinkedBlockingQueue<Boolean>();
		// The observer takes a single boolean, so each report's outcome is queued in order.
		control.hs5Subject.attach(results::add);

		control.set("#12345678#", 3, "Mario");
		// Frame 0 is the link query, frame 1 the set payload and frame 2 an 0xE9 frame.
		byte[] set = scale.written.get(1);
		assertEquals(0xA9, set[4] & 0xFF);
		assertEquals(0, set[5]);
		assertEquals(3, set[6]);
		// The id's # marks are not sent, and the name starts 32 bytes after the start of the id.
		assertArrayEquals("12345678".getBytes(), Arrays.copyOfRange(set, 7, 15));
		assertArrayEquals("Mario".getBytes(), Arrays.copyOfRange(set, 7 + 32, 7 + 32 + 5));
		assertEquals(0xE9, scale.written.get(2)[5] & 0xFF);

		// the scale reports the slot taken, then a probe (answered with E9), then a failure
		scale.send(frame(0xA0, 0, 0xA0, 0x10, 0xA9, 0xE0, 0x02));
		assertEquals(true, results.poll(5, TimeUnit.SECONDS));
		// The app's answer carries the report's sequence 0x10 plus one.
		assertEquals(0x11, scale.written.get(3)[3]);
		scale.send(frame(0xA0, 0, 0xA0, 0x12, 0xA9, 0xE0, 0x01));
		scale.send(frame(0xA0, 0, 0xA0, 0x14, 0xA9, 0xE0, 0x03));
		assertEquals(false, results.poll(5, TimeUnit.SECONDS));
		// Waits up to about five seconds, 500 rounds of 10 ms, for the second 0xE9 frame, which
		// answers the probe.
		for (int i = 0; i < 500 && scale.written.stream().filter(f -> f[5] == (byte) 0xE9).count() < 2; i++)
			Thread.sleep(10);
		assertEquals(2, scale.written.stream().filter(f -> f[5] == (byte) 0xE9).count());

		control.disconnect();
		scale.close();
		HSCommManager.mapHS5DeviceConnected.clear();
	}
}
