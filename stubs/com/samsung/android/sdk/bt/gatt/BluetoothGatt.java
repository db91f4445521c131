// Stand-in for the Samsung BLE SDK's GATT profile (not served): one client for every device, over the platform's BLE classes.
package com.samsung.android.sdk.bt.gatt;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class BluetoothGatt implements BluetoothProfile {
	private final Context context;
	private final BluetoothManager manager;
	private final BluetoothAdapter adapter;
	private BluetoothGattCallback callback;
	/** The platform connection of each device, by address. */
	private final Map<String, android.bluetooth.BluetoothGatt> connections = new HashMap<String, android.bluetooth.BluetoothGatt>();

	BluetoothGatt(Context context) {
		this.context = context;
		this.manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
		this.adapter = manager.getAdapter();
	}

	private final android.bluetooth.BluetoothGattCallback platformCallback = new android.bluetooth.BluetoothGattCallback() {
		@Override
		public void onConnectionStateChange(android.bluetooth.BluetoothGatt gatt, int status, int newState) {
			if (callback != null)
				callback.onConnectionStateChange(gatt.getDevice(), status, newState);
		}

		@Override
		public void onServicesDiscovered(android.bluetooth.BluetoothGatt gatt, int status) {
			if (callback != null)
				callback.onServicesDiscovered(gatt.getDevice(), status);
		}

		@Override
		public void onCharacteristicRead(android.bluetooth.BluetoothGatt gatt, android.bluetooth.BluetoothGattCharacteristic characteristic, int status) {
			if (callback != null)
				callback.onCharacteristicRead(new BluetoothGattCharacteristic(characteristic), status);
		}

		@Override
		public void onCharacteristicChanged(android.bluetooth.BluetoothGatt gatt, android.bluetooth.BluetoothGattCharacteristic characteristic) {
			if (callback != null)
				callback.onCharacteristicChanged(new BluetoothGattCharacteristic(characteristic));
		}

		@Override
		public void onDescriptorRead(android.bluetooth.BluetoothGatt gatt, android.bluetooth.BluetoothGattDescriptor descriptor, int status) {
			if (callback != null)
				callback.onDescriptorRead(new BluetoothGattDescriptor(descriptor), status);
		}

		@Override
		public void onDescriptorWrite(android.bluetooth.BluetoothGatt gatt, android.bluetooth.BluetoothGattDescriptor descriptor, int status) {
			if (callback != null)
				callback.onDescriptorWrite(new BluetoothGattDescriptor(descriptor), status);
		}
	};

	private final BluetoothAdapter.LeScanCallback scanCallback = new BluetoothAdapter.LeScanCallback() {
		@Override
		public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
			if (callback != null)
				callback.onScanResult(device, rssi, scanRecord);
		}
	};

	/** The connection that owns a characteristic, found through its service's device. */
	private android.bluetooth.BluetoothGatt owner(android.bluetooth.BluetoothGattCharacteristic characteristic) {
		for (android.bluetooth.BluetoothGatt gatt : connections.values()) {
			if (gatt.getServices().contains(characteristic.getService()))
				return gatt;
		}
		return null;
	}

	public boolean registerApp(BluetoothGattCallback callback) {
		this.callback = callback;
		return true;
	}

	public void unregisterApp() {
		this.callback = null;
	}

	void close() {
		for (android.bluetooth.BluetoothGatt gatt : connections.values())
			gatt.close();
		connections.clear();
		this.callback = null;
	}

	public boolean connect(BluetoothDevice device, boolean autoConnect) {
		android.bluetooth.BluetoothGatt gatt = connections.get(device.getAddress());
		if (gatt != null)
			return gatt.connect();
		connections.put(device.getAddress(), device.connectGatt(context, autoConnect, platformCallback));
		return true;
	}

	public void cancelConnection(BluetoothDevice device) {
		android.bluetooth.BluetoothGatt gatt = connections.get(device.getAddress());
		if (gatt != null)
			gatt.disconnect();
	}

	public boolean discoverServices(BluetoothDevice device) {
		return connections.get(device.getAddress()).discoverServices();
	}

	public BluetoothGattService getService(BluetoothDevice device, UUID uuid) {
		android.bluetooth.BluetoothGatt gatt = connections.get(device.getAddress());
		android.bluetooth.BluetoothGattService service = gatt == null ? null : gatt.getService(uuid);
		return service == null ? null : new BluetoothGattService(service);
	}

	public List<BluetoothGattService> getServices(BluetoothDevice device) {
		List<BluetoothGattService> list = new ArrayList<BluetoothGattService>();
		android.bluetooth.BluetoothGatt gatt = connections.get(device.getAddress());
		if (gatt != null) {
			for (android.bluetooth.BluetoothGattService service : gatt.getServices())
				list.add(new BluetoothGattService(service));
		}
		return list;
	}

	public boolean readCharacteristic(BluetoothGattCharacteristic characteristic) {
		android.bluetooth.BluetoothGatt gatt = owner(characteristic.characteristic);
		return gatt != null && gatt.readCharacteristic(characteristic.characteristic);
	}

	public boolean writeCharacteristic(BluetoothGattCharacteristic characteristic) {
		android.bluetooth.BluetoothGatt gatt = owner(characteristic.characteristic);
		return gatt != null && gatt.writeCharacteristic(characteristic.characteristic);
	}

	public boolean setCharacteristicNotification(BluetoothGattCharacteristic characteristic, boolean enable) {
		android.bluetooth.BluetoothGatt gatt = owner(characteristic.characteristic);
		return gatt != null && gatt.setCharacteristicNotification(characteristic.characteristic, enable);
	}

	public boolean writeDescriptor(BluetoothGattDescriptor descriptor) {
		android.bluetooth.BluetoothGatt gatt = owner(descriptor.descriptor.getCharacteristic());
		return gatt != null && gatt.writeDescriptor(descriptor.descriptor);
	}

	public boolean startScan() {
		return adapter.startLeScan(scanCallback);
	}

	public void stopScan() {
		adapter.stopLeScan(scanCallback);
	}

	@Override
	public List<BluetoothDevice> getConnectedDevices() {
		return manager.getConnectedDevices(BluetoothProfile.GATT);
	}

	@Override
	public List<BluetoothDevice> getDevicesMatchingConnectionStates(int[] states) {
		return manager.getDevicesMatchingConnectionStates(BluetoothProfile.GATT, states);
	}

	@Override
	public int getConnectionState(BluetoothDevice device) {
		return manager.getConnectionState(device, BluetoothProfile.GATT);
	}

	/**
	 * The platform's own profile hooks (adapter, proxy binding): this profile binds to nothing.
	 */
	public BluetoothAdapter getAdapter() {
		return adapter;
	}

	public void onServiceConnected(android.os.IBinder service) {
	}

	public void onServiceDisconnected() {
	}
}
