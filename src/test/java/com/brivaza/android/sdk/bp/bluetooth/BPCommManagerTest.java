/*
 * Connects a BP7 played by FakeMeter through BPCommManager. It then checks the connect event, the
 * last broadcast and the control stored in the static connected map. Starting the control must
 * yield user status 6 without command 0x31 ever reaching the meter. Unplugging the meter must end
 * in a power-off callback and an empty map.
 */
package com.brivaza.android.sdk.bp.bluetooth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.brivaza.android.sdk.bp.observer_comm.Interface_Observer_CommMsg_BP;
import com.brivaza.android.sdk.device.DeviceManager;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import brivaza.android.sdk.BP.bluetooth.FakeMeter;
import brivaza.android.sdk.BP.observer.bluetooth.Interface_Observer_Bluetooth;

@RunWith(RobolectricTestRunner.class)
public class BPCommManagerTest {

	@Test
	public void aBp7IsIdentifiedAnnouncedAndItsLicenceRefused() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		BluetoothDevice device = FakeMeter.bondedDevice("00:11:22:33:44:77", "BP7 0815");
		FakeMeter meter = new FakeMeter(device);
		final List<String> events = new ArrayList<String>();
		BPCommManager manager = new BPCommManager(context, "mario");
		manager.msgSubject.attach(new Interface_Observer_CommMsg_BP() {
			public void msgDeviceConnect(String mac, String deviceType) { events.add(mac + " " + deviceType); }
			public void msgDeviceDisconnect(String mac, String deviceType) { }
		});

		manager.startConnect(device);

		// The MAC arrives without colons, so "00:11:22:33:44:77" becomes "001122334477".
		assertTrue(events.contains("001122334477 BP7"));
		List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		assertEquals(DeviceManager.MSG_CONNECTED_DEVICE, sent.get(sent.size() - 1).getAction());
		BPControl control = (BPControl) BPCommManager.mapBPDeviceConnected.get("001122334477");
		final int[] status = { 0 };
		control.controlSubject.attach(new Interface_Observer_Bluetooth() {
			public void msgUserStatus(int s) { status[0] = s; }
			public void msgMeasure(int pressure, int[] w, boolean isWave) {}
			public void msgResult(int[] r) {}
			public void msgAngle(int angle) {}
			public void msgBattery(int battery) {}
			public void msgError(int errorCode) {}
			public void msgInden() {}
			// Overwrites the status with -1 so the second wait can tell power-off apart from the
			// earlier status.
			public void msgPowerOff() { status[0] = -1; }
			public void msgPressure(int pressure) {}
			public void msgZeroIng() {}
			public void msgZeroOver() {}
		});
		control.start(context, "client-1", "secret");
		// Each round runs pending main-looper work before sleeping 10 ms, so callbacks the control
		// posts to the main thread get delivered; 300 rounds allow about three seconds.
		for (int i = 0; i < 300 && status[0] == 0; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertEquals(6, status[0]);
		assertTrue(!meter.sawCommand(0x31));

		meter.unplug();
		for (int i = 0; i < 300 && status[0] != -1; i++)
			Thread.sleep(10);
		assertEquals(-1, status[0]);
		// The lost link must also remove the control from the static map, not just notify the
		// observer.
		assertTrue(BPCommManager.mapBPDeviceConnected.isEmpty());
	}
}
