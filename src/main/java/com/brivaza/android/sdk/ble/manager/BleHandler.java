package com.brivaza.android.sdk.ble.manager;

import android.os.Handler;
import android.os.Message;

/**
 * Handles message 12, posted by connectLater, by connecting the stored device with autoConnect
 * true, as ServiceHandler does for LPCBT43Service.
 */
final class BleHandler extends Handler {

    final LPCBT422Service service;

    BleHandler(LPCBT422Service service) {
        this.service = service;
    }

    @Override
    public final void handleMessage(Message message) {
        if (message.what == 12) {
            service.connect(service.device, true);
        }
    }
}
