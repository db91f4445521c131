// Stand-in for the Samsung BLE SDK's profile entry (not served): hands out a BluetoothGatt over the platform's BLE classes.
package com.samsung.android.sdk.bt.gatt;

import android.bluetooth.BluetoothProfile;
import android.content.Context;

public class BluetoothGattAdapter {
	public static final int GATT = 7;

	/**
	 * The platform needs no proxy binding, so the listener gets its BluetoothGatt at once.
	 */
	public static boolean getProfileProxy(Context context, BluetoothProfile.ServiceListener listener, int profile) {
		if (profile != GATT) {
			return false;
		}
		listener.onServiceConnected(profile, new BluetoothGatt(context));
		return true;
	}

	/**
	 * Ends the proxy: the connections it opened are closed.
	 */
	public static void closeProfileProxy(int profile, BluetoothProfile proxy) {
		if (profile == GATT && proxy instanceof BluetoothGatt)
			((BluetoothGatt) proxy).close();
	}
}
