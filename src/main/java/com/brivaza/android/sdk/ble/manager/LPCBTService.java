package com.brivaza.android.sdk.ble.manager;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * What the per-model controls need from a BLE service. mapBluetooth40DeviceConnected holds the
 * identified devices, keyed by the MAC without colons.
 */
public interface LPCBTService {

	Map mapBluetooth40DeviceConnected = new ConcurrentHashMap();

	void connect(BluetoothDevice device, boolean autoConnect);

	Context getContext();

	void disconnect(BluetoothDevice device);

	void discoverService();

	void scanLpcbtDevice();

	void sendData(BluetoothDevice device, byte[] data, LcbtCommand callback);

	void stopLpcbtDevice();

	DeviceInfo getiDPS();
}
