package com.brivaza.android.sdk.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.brivaza.android.sdk.ble.manager.GattSide;
import com.brivaza.android.sdk.ble.manager.LPCBT43Service;
import com.brivaza.android.sdk.ble.manager.LPCBTService;
import com.brivaza.android.sdk.hs.bluetooth.FakeScale;
import com.brivaza.android.sdk.hs.bluetooth.HSCommManager;
import com.brivaza.android.sdk.hs.observer_comm.Interface_Observer_CommMsg_HS;
import com.brivaza.android.sdk.po.observer_comm.Interface_Observer_CommMsg_PO;
import com.brivaza.lpcbt.LPCBT;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The SDK's hub started on a phone with Bluetooth and BLE: its classic discovery hands a bonded
 * scale it finds to the scales' manager, the end of that connect turns the hub to its BLE scan, and
 * a BLE connect or disconnect is broadcast and turns it back to discovery.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceManagerTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
	private final DeviceManager hub = DeviceManager.getInstance();
	private final List<String> events = new ArrayList<String>();
	private LPCBT43Service service;
	private boolean stopped;

	@Before
	public void start() throws Exception {
		shadowOf(adapter).setEnabled(true);
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
		service = Robolectric.buildService(LPCBT43Service.class).create().get();
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, LPCBT43Service.class),
				new ComponentName(app, LPCBT43Service.class), service.onBind(null));
		// the hub is a singleton: each test starts it as a new process would, on this test's adapter
		hub.bluetoothAdapter = adapter;
		// an unbind leaves the last test's service in place: the wait below is for this test's
		hub.lpcbtService = null;
		hub.initDeviceManager(app, "");
		hub.initReceiver();
		hub.initHsStateCallback(new Interface_Observer_CommMsg_HS() {
			public void msgDeviceConnect_Hs(String mac, String type) { events.add("link " + mac + " " + type); }
			public void msgDeviceDisconnect_Hs(String mac, String type) { events.add("unlink " + mac + " " + type); }
		});
		hub.initPoStateCallaback(new Interface_Observer_CommMsg_PO() {
			public void msgDeviceConnect_Po(String mac, String type) { events.add("link " + mac + " " + type); }
			public void msgDeviceDisconnect_Po(String mac, String type) { events.add("unlink " + mac + " " + type); }
		});
		// the BLE service is bound from the hub's own thread
		for (int i = 0; i < 100 && hub.lpcbtService == null; i++) {
			Thread.sleep(10);
			idle();
		}
		hub.scanDevice();
		assertTrue(adapter.isDiscovering());
	}

	@After
	public void stop() {
		if (!stopped)
			hub.unReceiver();
		HSCommManager.mapHS3DeviceConnected.clear();
		LPCBTService.mapBluetooth40DeviceConnected.clear();
		// static: the next test's BLE client starts as in a new process
		LPCBT.destroy = false;
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private BluetoothDevice found(String mac, String name, int bond) {
		BluetoothDevice device = adapter.getRemoteDevice(mac);
		shadowOf(device).setName(name);
		shadowOf(device).setBondState(bond);
		app.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
		idle();
		return device;
	}

	@Test
	public void bondedScaleHandedOverThenBleDeviceConnectedAndLost() throws Exception {
		new FakeScale(adapter.getRemoteDevice("00:11:22:AA:BB:CC"), f -> null);
		found("00:11:22:AA:BB:CC", "iHealth HS3", BluetoothDevice.BOND_BONDED);
		assertEquals(Arrays.asList("link 001122AABBCC HS3"), events);
		assertTrue(hub.getHs3Device("001122AABBCC") != null);
		// the connect's end (MSG_BT_IDLE) turns the hub from discovery to the BLE scan
		assertFalse(adapter.isDiscovering());
		assertEquals(1, shadowOf(adapter).getLeScanCallbacks().size());

		GattSide po3 = new GattSide(service, "8C:DE:52:00:00:01", "Pulse Oximeter");
		po3.found();
		idle();
		assertEquals("link 8CDE52000001 PO3", events.get(1));
		assertTrue(hub.getPoDevice("8CDE52000001") != null);
		// MSG_CONNECTED_DEVICE: back to discovery
		assertTrue(adapter.isDiscovering());

		adapter.cancelDiscovery();
		shadowOf(shadowOf(po3.device).getBluetoothGatts().get(0)).notifyDisconnection(po3.device.getAddress());
		idle();
		assertEquals("unlink 8CDE52000001 PO3", events.get(2));
		assertNull(hub.getPoDevice("8CDE52000001"));
		// MSG_DISCONNECT_DEVICE: discovery again
		assertTrue(adapter.isDiscovering());
	}

	@Test
	public void unbondedOrUnreachableDevicesAreNotHandedOver() throws Exception {
		found("00:11:22:AA:BB:CC", "iHealth HS3", BluetoothDevice.BOND_NONE);
		assertTrue(adapter.isDiscovering());

		new FakeScale(adapter.getRemoteDevice("00:11:22:AA:BB:CC"), f -> null).failConnect();
		found("00:11:22:AA:BB:CC", "iHealth HS3", BluetoothDevice.BOND_BONDED);
		assertTrue(events.isEmpty());
		assertNull(hub.getHs3Device("001122AABBCC"));
		// the failed connect ends in the BLE scan all the same
		assertEquals(1, shadowOf(adapter).getLeScanCallbacks().size());

		// once stopped, the hub scans no more
		hub.unReceiver();
		stopped = true;
		assertTrue(shadowOf(adapter).getLeScanCallbacks().isEmpty());
		hub.scanDevice();
		assertFalse(adapter.isDiscovering());
	}
}
