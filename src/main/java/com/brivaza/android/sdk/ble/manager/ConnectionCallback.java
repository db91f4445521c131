package com.brivaza.android.sdk.ble.manager;

import android.bluetooth.BluetoothDevice;

/**
 * a() starts the identification of the device just read; a(boolean, BluetoothDevice) reports its
 * result.
 */
public interface ConnectionCallback {
    void a();

    void a(boolean flag, BluetoothDevice device);
}
