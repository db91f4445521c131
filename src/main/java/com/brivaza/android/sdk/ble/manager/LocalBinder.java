package com.brivaza.android.sdk.ble.manager;

import android.os.Binder;

import com.brivaza.lpcbt.LPCBT;

/**
 * Hands the bound LPCBT43Service to its client. The first getService call creates the service's
 * LPCBT, with the service attached as its callback, so the LPCBT exists before the client can
 * scan or connect.
 */
public class LocalBinder extends Binder {
    final LPCBT43Service service;

    LocalBinder(LPCBT43Service service) {
        this.service = service;
    }

    public LPCBT43Service getService() {
        if (service.lpcbt == null) {
            service.context = service;
            service.lpcbt = new LPCBT(service);
            service.lpcbt.lpcbtNotify.attach(service.lpcbt, service);
        }
        return service;
    }
}
