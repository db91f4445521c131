/*
 * Builds the main activity, bonds two devices on the shadow adapter, and creates the manager with
 * a dynamic proxy as its page, so every callback the manager makes is recorded by name. It checks
 * that construction keeps only the recognised bonded meter in the activity's device map. It also
 * checks that discovery, bond and adapter-state broadcasts update the map and reach the page in
 * order, and that destroy stops further delivery.
 */
package it.torvaren.android.hkhealth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Looper;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import brivaza.android.sdk.BP.bluetooth.FakeMeter;

@RunWith(RobolectricTestRunner.class)
public class SimpleBluetoothManagerTest {

	/**
	 * Names of the handler methods the proxy received, in call order.
	 */
	private final List<String> calls = new ArrayList<String>();

	/**
	 * Sends through the activity and idles the main looper, where the receivers run. Without the
	 * idle, the callbacks would not have happened yet.
	 */
	private void broadcast(MainActivity activity, Intent intent) {
		activity.sendBroadcast(intent);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Builds a bond-state change intent with the device, its previous state and its new state.
	 */
	private static Intent bond(BluetoothDevice device, int previous, int state) {
		return new Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED).putExtra(BluetoothDevice.EXTRA_DEVICE, device)
				.putExtra(BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE, previous).putExtra(BluetoothDevice.EXTRA_BOND_STATE, state);
	}

	@Test
	public void bondedInstrumentsAreKnownAndBluetoothEventsReachThePage() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		BluetoothDevice bp5 = FakeMeter.bondedDevice("00:11:22:33:44:55", "BP5 2210");
		BluetoothDevice headset = FakeMeter.bondedDevice("00:11:22:33:44:99", "Headset");
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setState(BluetoothAdapter.STATE_ON);
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(new HashSet<BluetoothDevice>(Arrays.asList(bp5, headset)));
		// Each call on the proxy appends the method's name. For void methods, the lambda's
		// returned value is ignored.
		SimpleBluetoothHandler page = (SimpleBluetoothHandler) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { SimpleBluetoothHandler.class }, (proxy, method, args) -> calls.add(method.getName()));

		SimpleBluetoothManager manager = new SimpleBluetoothManager(page, activity);
		// The headset is bonded too but isn't kept. Only the meter is, keyed by its address, with
		// the first word of its name as the value here.
		assertEquals(1, activity.deviceMap.size());
		assertEquals("BP5", activity.deviceMap.get("00:11:22:33:44:55"));

		// A device not bonded on the adapter, which enters the map through the bond broadcast
		// below.
		BluetoothDevice po3 = FakeMeter.bondedDevice("00:11:22:33:44:33", "PO3 7001");
		broadcast(activity, new Intent(BluetoothAdapter.ACTION_DISCOVERY_STARTED));
		broadcast(activity, new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, po3));
		broadcast(activity, bond(po3, BluetoothDevice.BOND_BONDING, BluetoothDevice.BOND_BONDED));
		assertEquals("PO3", activity.deviceMap.get("00:11:22:33:44:33"));
		// Unbonding removes the meter from the map.
		broadcast(activity, bond(bp5, BluetoothDevice.BOND_BONDED, BluetoothDevice.BOND_NONE));
		assertFalse(activity.deviceMap.containsKey("00:11:22:33:44:55"));
		broadcast(activity, new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
		broadcast(activity, new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE,
				BluetoothAdapter.STATE_OFF));
		// Exactly one callback per broadcast, in the order the broadcasts were sent.
		assertEquals(Arrays.asList("btDiscoveryStarted", "btDeviceFound", "btDeviceBonded", "btDeviceNotBonded",
				"btDiscoveryFinished", "btOff"), calls);

		manager.destroy();
		broadcast(activity, new Intent(BluetoothAdapter.ACTION_DISCOVERY_STARTED));
		// After destroy, the broadcast no longer reaches the page.
		assertEquals(6, calls.size());
	}
}
