/*
 * The BLE services call this callback on each link change. It reads the observers and the context
 * from the one DeviceManager, picks a family from the advertised name, tells only that family's
 * observer, and then broadcasts in every case.
 */
package com.brivaza.android.sdk.device;

import android.bluetooth.BluetoothDevice;
import android.content.Intent;

import com.brivaza.android.sdk.ble.manager.BleConnectCallback;

/**
 * BLE connects (state 1) and disconnects (state 0) from the BLE services: tells the observers of
 * the device's family (by its name, as LPCBT43Service picks the control) and broadcasts
 * MSG_CONNECTED_DEVICE or MSG_DISCONNECT_DEVICE with the colon-free mac and the type.
 */
final class LpcbtConnectCallback implements BleConnectCallback {
	final DeviceManager manager;

	LpcbtConnectCallback(DeviceManager manager) {
		this.manager = manager;
	}

	@Override
	public void a(BluetoothDevice device, int state) {
		// The colon-free form is the key the observers and the broadcast receivers see.
		String mac = device.getAddress().replace(":", "");
		String name = device.getName();
		// A device with no name becomes "", so the contains checks below cannot throw; it then
		// matches no family.
		if (name == null)
			name = "";
		String type = null;
		// The order matters: "AM3S" is tested before "Activity", so a name holding both is typed
		// AM3S. A name matching none leaves type null; no observer is told, but the broadcast
		// below still goes out with a null type.
		if (name.contains("AM3S"))
			type = "AM3S";
		else if (name.contains("Activity"))
			type = "AM3";
		else if (name.contains("Pulse"))
			type = "PO3";
		else if (name.contains("Body"))
			type = "HS4";
		// Any state other than 1 takes the disconnect branch, not only 0.
		if (state == 1) {
			if (("AM3S".equals(type) || "AM3".equals(type)) && manager.amStateObserver != null)
				manager.amStateObserver.notifyConnected(mac, type);
			else if ("PO3".equals(type) && manager.poStateObserver != null)
				manager.poStateObserver.notifyConnected(mac, type);
			else if ("HS4".equals(type) && manager.hsStateObserver != null)
				manager.hsStateObserver.notifyConnected(mac, type);
		} else {
			// An observer that is still null is skipped silently for its family.
			if (("AM3S".equals(type) || "AM3".equals(type)) && manager.amStateObserver != null)
				manager.amStateObserver.notifyDisconnected(mac, type);
			else if ("PO3".equals(type) && manager.poStateObserver != null)
				manager.poStateObserver.notifyDisconnected(mac, type);
			else if ("HS4".equals(type) && manager.hsStateObserver != null)
				manager.hsStateObserver.notifyDisconnected(mac, type);
		}
		Intent intent = new Intent(state == 1 ? DeviceManager.MSG_CONNECTED_DEVICE : DeviceManager.MSG_DISCONNECT_DEVICE);
		intent.putExtra("mac", mac);
		intent.putExtra("type", type);
		manager.context.sendBroadcast(intent);
	}
}
