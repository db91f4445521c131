package com.brivaza.lpcbt.callback;

import android.bluetooth.BluetoothDevice;

import java.util.UUID;

/**
 * Observer of the LPCBT events. onServicesDiscovered gets status 1 for success and 0 for failure.
 */
public interface LPCBTCallBack {
    void onConnectionStateChange(BluetoothDevice device, int status, int newState);
    void onServicesDiscovered(BluetoothDevice device, int status);
    void onScanResult(BluetoothDevice device, int rssi, byte[] scanRecord);
    void onCharacteristicChanged(BluetoothDevice device, byte[] data);
    void onCharacteristicRead(byte[] data, UUID uuid, int status, boolean state);
    void onDescriptorRead(byte[] data, UUID uuid, int status);
    void onDescriptorWrite();
}
