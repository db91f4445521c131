package com.brivaza.android.sdk.ble.manager;

import android.content.Intent;

import com.brivaza.android.sdk.device.DeviceManager;

import java.util.TimerTask;

/**
 * Ends the scan window: stops scanning and broadcasts MSG_BLE_IDLE, on which DeviceManager goes
 * back to classic discovery.
 */
final class ScanTimeoutTask extends TimerTask {
    final LPCBT43Service service;

    ScanTimeoutTask(LPCBT43Service service) {
        this.service = service;
    }

    @Override
    public final void run() {
        service.stopScanning();
        service.sendBroadcast(new Intent(DeviceManager.MSG_BLE_IDLE));
    }
}
