package com.brivaza.android.sdk.ble.manager;

import android.bluetooth.BluetoothDevice;

/**
 * LPCBT422Service's twin of DeviceConnectionCallback: starts identification after the serial
 * read and records an identified device under its colon-free MAC.
 */
final class BleGattCallback implements ConnectionCallback {
    final LPCBT422Service service;

    BleGattCallback(LPCBT422Service service) {
        this.service = service;
    }

    public final void a() {
        service.connection.identification();
    }

    public final void a(boolean flag, BluetoothDevice device) {
        String mac = device.getAddress().replace(":", "");
        LPCBT422Service.mapBluetooth40DeviceConnected.put(mac, service.connection);
        service.deviceManager.lpcbtconnectCall.a(device, 1);
    }
}
