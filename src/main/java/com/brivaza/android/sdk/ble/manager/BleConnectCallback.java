package com.brivaza.android.sdk.ble.manager;

import android.bluetooth.BluetoothDevice;

/**
 * Told when a BLE device is connected (state 1, after identification) or disconnected (state 0).
 */
public interface BleConnectCallback {
    void a(BluetoothDevice device, int state);
}
