/*
 * Callbacks through which Bluetooth code reports the adapter turning on or off, each device found,
 * bonding success or failure, and the start and end of discovery.
 */
package it.torvaren.android.hkhealth;

import android.bluetooth.BluetoothDevice;

public interface SimpleBluetoothHandler {
	public abstract void btOn();
	public abstract void btOff();
	public abstract void btDeviceFound(BluetoothDevice btDevice);
	public abstract void btDeviceBonded();
	public abstract void btDeviceNotBonded();
	public abstract void btDiscoveryStarted();
	public abstract void btDiscoveryFinished();
}
