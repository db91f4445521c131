// Stand-in for the Samsung BLE SDK's GATT characteristic (not served): a view of the platform's characteristic.
package com.samsung.android.sdk.bt.gatt;

import java.util.UUID;

public class BluetoothGattCharacteristic {
	final android.bluetooth.BluetoothGattCharacteristic characteristic;

	BluetoothGattCharacteristic(android.bluetooth.BluetoothGattCharacteristic characteristic) {
		this.characteristic = characteristic;
	}

	public BluetoothGattDescriptor getDescriptor(UUID uuid) {
		android.bluetooth.BluetoothGattDescriptor d = characteristic.getDescriptor(uuid);
		return d == null ? null : new BluetoothGattDescriptor(d);
	}

	public boolean setValue(byte[] value) {
		return characteristic.setValue(value);
	}

	public void setWriteType(int writeType) {
		characteristic.setWriteType(writeType);
	}

	public byte[] getValue() {
		return characteristic.getValue();
	}

	public UUID getUuid() {
		return characteristic.getUuid();
	}
}
