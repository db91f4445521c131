/*
 * Runs deferred connects on the handler's thread. Message 12, posted by connectLater, connects to
 * the service's stored bluetoothDevice; every other message code is ignored.
 */
package com.brivaza.android.sdk.ble.manager;

import android.os.Handler;
import android.os.Message;

final class ServiceHandler extends Handler{

    final LPCBT43Service service;

    ServiceHandler(LPCBT43Service emaServicet) {
        this.service = emaServicet;
    }

    public final void handleMessage(Message message) {
        switch(message.what) {
            default:
                break;

            case 12:
                service.connect(service.bluetoothDevice, true);
                break;

        }
    }
}
