/*
 * Drives two activity monitors through the bound BLE service, with GattSide standing in for each
 * device. Each scan-and-found cycle ends in a connect report through the hub's AM callback. The
 * hub's per-MAC controls then get recording observers and are connected with credentials. Events
 * from both stages go into one list, which the test first checks in order and then polls until the
 * two status callbacks have arrived.
 */
package com.brivaza.android.sdk.ble.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;

import com.brivaza.android.sdk.am.bluetooth.lpcbt.AM3Control;
import com.brivaza.android.sdk.am.bluetooth.lpcbt.AM3SControl;
import com.brivaza.android.sdk.am.bluetooth.lpcbt.BrivazaAM3Observer;
import com.brivaza.android.sdk.am.bluetooth.lpcbt.BrivazaAM3SObserver;
import com.brivaza.android.sdk.am.observer_comm.Interface_Observer_CommMsg_AM;
import com.brivaza.android.sdk.device.DeviceManager;
import com.brivaza.android.sdk.po.bluetooth.lpcbt.Oximeter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * An AM3 and an AM3S, played on the host's GATT, found by the BLE service's scan, connected and
 * identified; the SDK's hub hands them to the activity monitors' observers, and each control then
 * meets the licence refusal.
 */
@RunWith(RobolectricTestRunner.class)
public class LPCBT43ServiceAmTest {
	private final Context context = RuntimeEnvironment.getApplication();
	/**
	 * Written from observer callbacks on whatever thread the controls use, and read by the polling
	 * wait, so the list must tolerate concurrent access.
	 */
	private final List<String> events = new CopyOnWriteArrayList<String>();

	@After
	public void forget() {
		// The connected-device map is static, so clearing it keeps these two monitors out of later
		// tests.
		LPCBTService.mapBluetooth40DeviceConnected.clear();
	}

	private <T> T observer(Class<T> type) {
		// Each call on the proxy is logged as method name, a colon and the first argument, so a
		// status callback with 6 becomes "msgUserStatus_AM3:6".
		return type.cast(Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { type },
				(proxy, method, args) -> events.add(method.getName() + ":" + args[0])));
	}

	@Test
	public void am3AndAm3sScannedConnectedAndRefused() throws Exception {
		DeviceManager hub = DeviceManager.getInstance();
		hub.initDeviceManager(context, "");
		hub.initAmStateCallback(new Interface_Observer_CommMsg_AM() {
			public void msgDeviceConnect_Am(String mac, String type) {
				events.add(mac + " " + type);
			}

			public void msgDeviceDisconnect_Am(String mac, String type) {
			}
		});
		LPCBT43Service service = ((LocalBinder) Robolectric.buildService(LPCBT43Service.class).create().get()
				.onBind(new Intent())).getService();

		service.scanLpcbtDevice();
		new GattSide(service, "00:11:22:AA:BB:01", "Activity").found();
		service.scanLpcbtDevice();
		new GattSide(service, "00:11:22:AA:BB:02", "AM3S").found();
		// The hub reports MACs without colons, so "00:11:22:AA:BB:01" arrives as "001122AABB01".
		// The device advertised as "Activity" is reported as type AM3.
		assertEquals(Arrays.asList("001122AABB01 AM3", "001122AABB02 AM3S"), events);

		AM3Control am3 = (AM3Control) hub.getAmDevice("001122AABB01");
		am3.addObserver(observer(BrivazaAM3Observer.class));
		am3.connect(context, "am3-key", "AM3", "token");
		AM3SControl am3s = (AM3SControl) hub.getAmDevice("001122AABB02");
		am3s.addObserver(observer(BrivazaAM3SObserver.class));
		am3s.connect(context, "walker@example.org", "walker", "secret");
		Oximeter.await(() -> events.size() == 4);
		// containsAll rather than equality, because the two controls answer independently and
		// their status messages may arrive in either order.
		assertTrue(events.containsAll(Arrays.asList("msgUserStatus_AM3:6", "msgUserStatus_AM3s:6")));
	}
}
