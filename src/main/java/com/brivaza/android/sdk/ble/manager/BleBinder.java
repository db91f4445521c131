package com.brivaza.android.sdk.ble.manager;

import android.os.Binder;

/**
 * Hands the bound LPCBT422Service to its client.
 */
public class BleBinder extends Binder {
    final LPCBT422Service service;

    BleBinder(LPCBT422Service service) {
        this.service = service;
    }

    public LPCBT422Service getService() {
        return service;
    }
}
