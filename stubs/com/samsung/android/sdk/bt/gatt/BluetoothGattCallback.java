// Stand-in for the Samsung BLE SDK's GATT callback (not served): the events of every device, keyed by device.
package com.samsung.android.sdk.bt.gatt;

import android.bluetooth.BluetoothDevice;

public abstract class BluetoothGattCallback {
	public void onCharacteristicChanged(BluetoothGattCharacteristic characteristic) {
	}

	public void onCharacteristicRead(BluetoothGattCharacteristic characteristic, int status) {
	}

	public void onConnectionStateChange(BluetoothDevice device, int status, int newState) {
	}

	public void onDescriptorRead(BluetoothGattDescriptor descriptor, int status) {
	}

	public void onDescriptorWrite(BluetoothGattDescriptor descriptor, int status) {
	}

	public void onScanResult(BluetoothDevice device, int rssi, byte[] scanRecord) {
	}

	public void onServicesDiscovered(BluetoothDevice device, int status) {
	}
}
