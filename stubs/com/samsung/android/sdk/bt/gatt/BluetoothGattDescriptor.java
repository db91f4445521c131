// Stand-in for the Samsung BLE SDK's GATT descriptor (not served): a view of the platform's descriptor.
package com.samsung.android.sdk.bt.gatt;

public class BluetoothGattDescriptor {
	public static final byte[] ENABLE_NOTIFICATION_VALUE = android.bluetooth.BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE;
	public static final byte[] DISABLE_NOTIFICATION_VALUE = android.bluetooth.BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE;

	final android.bluetooth.BluetoothGattDescriptor descriptor;

	BluetoothGattDescriptor(android.bluetooth.BluetoothGattDescriptor descriptor) {
		this.descriptor = descriptor;
	}

	public boolean setValue(byte[] value) {
		return descriptor.setValue(value);
	}

	public BluetoothGattCharacteristic getCharacteristic() {
		return new BluetoothGattCharacteristic(descriptor.getCharacteristic());
	}
}
