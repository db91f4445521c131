package com.brivaza.android.sdk.ble.manager;

import android.os.Binder;

import com.brivaza.android.sdk.device.DeviceManager;
import com.brivaza.lpcbt.LPCBT;

/**
 * Hands the bound LPCBT43Service to its client. The first getService call readies the service:
 * its LPCBT, with the service attached as its callback, a DeviceInfo for the IDPS reads, and the
 * link mask of every BLE kind DeviceManager knows, so that a scan connects any of them.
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
            service.setiDPS(new DeviceInfo());
            service.setLinkDevieType(DeviceManager.FLAG_BLE_LINK_AM3_PERMISSION | DeviceManager.FLAG_BLE_LINK_AM3S_PERMISSION
                    | DeviceManager.FLAG_BLE_LINK_PO3_PERMISSION | DeviceManager.FLAG_BLE_LINK_HS4_PERMISSION);
        }
        return service;
    }
}
