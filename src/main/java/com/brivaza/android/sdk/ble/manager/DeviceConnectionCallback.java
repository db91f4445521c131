/*
 * Carries controller events back to LPCBT43Service. One callback starts identification on the
 * service's current controller. The other, on connection, cancels the pending connect task and
 * timer, records the controller under its colon-free MAC and reports state 1 to the device
 * manager.
 */
package com.brivaza.android.sdk.ble.manager;

import android.bluetooth.BluetoothDevice;

final class DeviceConnectionCallback implements ConnectionCallback {
    final LPCBT43Service service;

    DeviceConnectionCallback(LPCBT43Service LPCBT43Service) {
        this.service = LPCBT43Service;
    }

    public final void a() {
        this.service.lpcbtDevice.identification();
    }

    public final void a(boolean flag, BluetoothDevice device) {
        // "AA:BB:CC:DD:EE:FF" becomes "AABBCCDDEEFF", the key form used by the connected-device
        // map.
        String mac = device.getAddress().replace(":", "");
        if(this.service.connectTask != null) {
            service.connectTask.cancel();
            service.connectTimer.cancel();
        }
        BaseLpcbtDevice bd = service.lpcbtDevice;
        LPCBT43Service.mapBluetooth40DeviceConnected.put(mac, bd);
        service.deviceManager.lpcbtconnectCall.a(device, 1);
    }
}
