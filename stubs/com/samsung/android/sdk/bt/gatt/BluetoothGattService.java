// Stand-in for the Samsung BLE SDK's GATT service (not served): a view of the platform's service.
package com.samsung.android.sdk.bt.gatt;

import java.util.UUID;

public class BluetoothGattService {
	final android.bluetooth.BluetoothGattService service;

	BluetoothGattService(android.bluetooth.BluetoothGattService service) {
		this.service = service;
	}

	public BluetoothGattCharacteristic getCharacteristic(UUID uuid) {
		android.bluetooth.BluetoothGattCharacteristic c = service.getCharacteristic(uuid);
		return c == null ? null : new BluetoothGattCharacteristic(c);
	}

	public UUID getUuid() {
		return service.getUuid();
	}
}
