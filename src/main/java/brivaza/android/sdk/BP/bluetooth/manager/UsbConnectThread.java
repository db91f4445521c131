/*
 * Runs one USB connection attempt for BPDeviceManager. On a successful detect it binds the
 * detected control, records it as a "BP3" entry in the device list and sends two start-up
 * requests. It needs initUsbCommHost to have set the static uartInterface first, and it clears the
 * manager's connecting flag at the end whatever the outcome.
 */
package brivaza.android.sdk.BP.bluetooth.manager;

import brivaza.android.sdk.BP.detector.UsbDeviceDetector;
import brivaza.android.sdk.BP.usb.USBControlForBP;

final class UsbConnectThread extends Thread {
    private BPDeviceManager manager;

    UsbConnectThread(BPDeviceManager manager) {
        this.manager = manager;
    }

    public final void run() {
        manager.usbDetector = new UsbDeviceDetector();

        if (manager.usbDetector.detect()) {
            // usbConnected is only set true here and is not reset when a later detect fails.
            manager.usbConnected = true;
            BPDeviceManager.uartInterface.connected = true;
        } else {
            BPDeviceManager.uartInterface.connected = false;
        }

        if (BPDeviceManager.uartInterface.connected) {
            manager.isInden = true;

            // The control is looked up under the same id "000001" that the DeviceInfo entry below
            // uses as its uuid.
            manager.usbControl = (USBControlForBP) UsbDeviceDetector.controlMap.get("000001");

            manager.usbControl.setUserContext(manager.appKey, manager.context);

            String protocolString_str = manager.usbControl.protocolString_str;

            String accessoryname_str = manager.usbControl.accessoryname_str;
            String fwVer_str = manager.usbControl.fwVer_str;
            String hwVer_str = manager.usbControl.hwVer_str;
            String manufacture_str = manager.usbControl.manufacture_str;
            String modeNumber_str = manager.usbControl.modeNumber_str;
            manager.deviceList.add(new DeviceInfo("BP3", "000001", null,
                    protocolString_str, accessoryname_str, fwVer_str, hwVer_str, manufacture_str, modeNumber_str, false));

            // The two 300 ms sleeps space the battery request and the FunctionInfo(1) request, so
            // a successful attempt keeps connecting true for at least 600 ms.
            manager.usbControl.getBatteryLevel();

            try {
                sleep(300);
            } catch (InterruptedException e) {
            }

            manager.usbControl.FunctionInfo(1);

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
