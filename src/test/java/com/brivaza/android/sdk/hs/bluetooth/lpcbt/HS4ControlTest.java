/*
 * Walks HS4Control through its BLE identification handshake, using an LPCBTService implemented in
 * the test that keeps every frame sent. The test checks the requests F1, FA and FC in the sent
 * list. It feeds back the answers FF, FB with a 48-byte challenge, and FD, in 20-byte pieces. A
 * completed handshake is reported through the ConnectionCallback and leaves the control's
 * hs4sControl in HSCommManager's HS4S map.
 */
package com.brivaza.android.sdk.hs.bluetooth.lpcbt;

import static com.brivaza.android.sdk.hs.bluetooth.FakeScale.frame;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;

import com.brivaza.android.sdk.ble.manager.ConnectionCallback;
import com.brivaza.android.sdk.ble.manager.DeviceInfo;
import com.brivaza.android.sdk.ble.manager.LPCBTService;
import com.brivaza.android.sdk.ble.manager.LcbtCommand;
import com.brivaza.android.sdk.hs.bluetooth.HSCommManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HS4ControlTest {
	/**
	 * Frames the control has sent, in order.
	 */
	private final List<byte[]> sent = new ArrayList<byte[]>();
	private final List<String> identified = new ArrayList<String>();

	/** The BLE service as the control sees it: what is sent is kept. */
	private final LPCBTService service = new LPCBTService() {
		public void connect(BluetoothDevice device, boolean autoConnect) {}
		public Context getContext() { return RuntimeEnvironment.getApplication(); }
		public void disconnect(BluetoothDevice device) {}
		public void discoverService() {}
		public void scanLpcbtDevice() {}
		public void sendData(BluetoothDevice device, byte[] data, LcbtCommand callback) { sent.add(data); }
		public void stopLpcbtDevice() {}
		public DeviceInfo getiDPS() { return null; }
	};

	/** The scale notifies in 20-byte pieces, as over BLE. */
	private void notify(HS4Control control, byte[] frame) {
		// Splits a frame into pieces of at most 20 bytes; a 45-byte frame goes as 20, 20 and 5.
		for (int i = 0; i < frame.length; i += 20)
			control.getLcbtCommand().b(Arrays.copyOfRange(frame, i, Math.min(i + 20, frame.length)));
	}

	@Test
	public void bodyScaleHandshakeOverBle() {
		BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:AA:CC:01");
		HS4Control control = new HS4Control(new ConnectionCallback() {
			public void a() {}
			public void a(boolean flag, BluetoothDevice d) { identified.add(flag + " " + d.getAddress()); }
		}, service, device);

		control.identification();
		assertEquals(0xF1, sent.get(0)[5] & 0xFF);
		// Answers the F1 request with FF, sequence 2.
		notify(control, frame(0xA0, 0, 0, 2, 0xA6, 0xFF));
		assertEquals(0xFA, sent.get(1)[5] & 0xFF);
		int[] challenge = new int[6 + 48];
		challenge[0] = 0xA0; challenge[3] = 4; challenge[4] = 0xA6; challenge[5] = 0xFB;
		notify(control, frame(challenge));
		assertEquals(0xFC, sent.get(2)[5] & 0xFF);
		// The FC answer to the challenge is 23 bytes long.
		assertEquals(4 + 2 + 16 + 1, sent.get(2).length);
		notify(control, frame(0xA0, 0, 0, 6, 0xA6, 0xFD));

		assertEquals(Arrays.asList("true 00:11:22:AA:CC:01"), identified);
		// remove both checks that the registered control is this one and clears the static map for
		// other tests.
		assertSame(control.hs4sControl, HSCommManager.mapHS4SDeviceConnected.remove("001122AACC01"));
	}
}
