package com.brivaza.android.sdk.ble.manager;

import static com.brivaza.android.sdk.po.bluetooth.lpcbt.Oximeter.frame;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.os.Looper;

import org.robolectric.shadows.ShadowBluetoothGatt;

import java.util.UUID;

/**
 * A BLE device played on the host's GATT for the tests: the running scan of the BLE service finds
 * it; it takes the connection, shows the device information and comm services under the UUIDs of
 * the control the service chose, and accepts the identification the control starts (0xFA) with
 * 0xFD, in the frames CommandChannel unpacks.
 */
public class GattSide {
	public final BluetoothDevice device;
	private final LPCBT43Service service;
	private BluetoothGatt gatt;
	private ShadowBluetoothGatt shadow;
	private BluetoothGattCharacteristic receive;

	public GattSide(LPCBT43Service service, String mac, String name) {
		this.service = service;
		device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac);
		shadowOf(device).setName(name);
	}

	private static BluetoothGattCharacteristic characteristic(String uuid, int properties) {
		return new BluetoothGattCharacteristic(UUID.fromString(uuid), properties, BluetoothGattCharacteristic.PERMISSION_READ
				| BluetoothGattCharacteristic.PERMISSION_WRITE);
	}

	private static void readable(BluetoothGattService s, String uuid, String value) {
		BluetoothGattCharacteristic c = characteristic(uuid, BluetoothGattCharacteristic.PROPERTY_READ);
		c.setValue(value.getBytes());
		s.addCharacteristic(c);
	}

	/** Found by the scan, connected, its services discovered and read, and identified. */
	public void found() {
		shadowOf(BluetoothAdapter.getDefaultAdapter()).getSingleLeScanCallback().onLeScan(device, -60, new byte[0]);
		shadowOf(Looper.getMainLooper()).idle();
		gatt = shadowOf(device).getBluetoothGatts().get(0);
		shadow = shadowOf(gatt);
		shadow.notifyConnection(device.getAddress());

		BaseLpcbtDevice control = service.lpcbtDevice;
		BluetoothGattService idps = new BluetoothGattService(UUID.fromString(control.get_BLE_IDPS()), 0);
		readable(idps, control.get_PROTOCOL_STRING(), "com.jiuan");
		readable(idps, control.get_ACCESSORY_NAME(), device.getName());
		readable(idps, control.get_FIRMWARE_VERSION(), "1.0.2");
		readable(idps, control.get_HARDWARE_VERSION(), "1.0.0");
		readable(idps, control.get_ACCESSORY_MANUFA(), "iHealth");
		readable(idps, control.get_ACCESSORY_MODEL(), device.getName());
		readable(idps, control.get_ACCESSORY_SERIAL(), "\u0001\u007f");
		BluetoothGattService comm = new BluetoothGattService(UUID.fromString(control.get_COMM_SERVICE()[0]), 0);
		BluetoothGattCharacteristic transmit = characteristic(control.get_COMM_TRANSMIT()[0],
				BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE | BluetoothGattCharacteristic.PROPERTY_NOTIFY);
		comm.addCharacteristic(transmit);
		receive = comm.getCharacteristic(UUID.fromString(control.get_COMM_RECEIVE()[0]));
		if (receive == null) {
			receive = characteristic(control.get_COMM_RECEIVE()[0], BluetoothGattCharacteristic.PROPERTY_NOTIFY);
			comm.addCharacteristic(receive);
		}
		receive.addDescriptor(new BluetoothGattDescriptor(UUID.fromString(control.get_CLIENT_CHARACTERISTIC_CONFIG()), 0));
		shadow.addDiscoverableService(idps);
		shadow.addDiscoverableService(comm);
		shadow.allowCharacteristicNotification(receive);
		// the stack reports the discovery after the connect callback
		gatt.discoverServices();

		if ((written()[5] & 0xFF) == 0xFA)
			send(0x01, 0xFD);
	}

	/** A frame from the device. */
	public void send(int seq, int... body) {
		receive.setValue(frame(seq, body));
		shadow.getGattCallback().onCharacteristicChanged(gatt, receive);
	}

	/** The last frame the app wrote to the device. */
	public byte[] written() {
		return shadow.getLatestWrittenBytes();
	}
}
