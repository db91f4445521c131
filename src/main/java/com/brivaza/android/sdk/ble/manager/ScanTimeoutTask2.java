package com.brivaza.android.sdk.ble.manager;

import android.content.Intent;

import com.brivaza.android.sdk.device.DeviceManager;

import java.util.TimerTask;

/**
 * Ends LPCBT422Service's scan window and broadcasts MSG_BLE_IDLE, as ScanTimeoutTask does for
 * LPCBT43Service.
 */
final class ScanTimeoutTask2 extends TimerTask {
    final LPCBT422Service service;

    ScanTimeoutTask2(LPCBT422Service service) {
        this.service = service;
    }

    @Override
    public final void run() {
        service.cancelScanTimer();
        service.sendBroadcast(new Intent(DeviceManager.MSG_BLE_IDLE));
    }
}
