/*
 * Callback handed the Bluetooth device whose connection reported an error.
 */
package com.brivaza.android.sdk.hs.handler;

import android.bluetooth.BluetoothDevice;

public interface DeviceErrorListener {
	void msgErr(BluetoothDevice bluetoothDevice);
}
