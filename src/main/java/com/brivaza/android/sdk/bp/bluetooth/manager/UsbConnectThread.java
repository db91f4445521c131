package com.brivaza.android.sdk.bp.bluetooth.manager;

import brivaza.android.sdk.BP.bluetooth.manager.DeviceInfo;
import brivaza.android.sdk.BP.detector.UsbDeviceDetector;
import brivaza.android.sdk.BP.usb.USBControlForBP;

/**
 * Detects the USB meter on the manager's UART and records it as a BP3 under id 000001, then asks
 * its battery level and function info with 300 ms pauses. connecting is cleared at the end
 * either way.
 */
final class UsbConnectThread extends Thread {
    private BPDeviceManager manager;

    UsbConnectThread(BPDeviceManager manager) {
        this.manager = manager;
    }

    @Override
    public final void run() {
        BPDeviceManager.uartInterface.connected = new UsbDeviceDetector(BPDeviceManager.uartInterface).detect();
        manager.usbConnected = BPDeviceManager.uartInterface.connected;
        if (manager.usbConnected) {
            manager.isInden = true;
            USBControlForBP usbControl = (USBControlForBP) UsbDeviceDetector.controlMap.get("000001");
            manager.usbControl = usbControl;
            usbControl.setUserContext(manager.appId, manager.context);
            manager.pairedDevices.add(new DeviceInfo("BP3", "000001", null, usbControl.protocolString_str,
                    usbControl.accessoryname_str, usbControl.fwVer_str, usbControl.hwVer_str,
                    usbControl.manufacture_str, usbControl.modeNumber_str, false));
            usbControl.getBatteryLevel();
            try {
                sleep(300);
            } catch (InterruptedException e) {
            }
            usbControl.FunctionInfo(1);
            try {
                sleep(300);
            } catch (InterruptedException e) {
            }
        } else {
            manager.isInden = false;
        }
        manager.connecting = false;
    }
}
