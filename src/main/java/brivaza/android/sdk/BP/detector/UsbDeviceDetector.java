package brivaza.android.sdk.BP.detector;

import java.util.HashMap;
import java.util.Map;

import brivaza.android.sdk.BP.bluetooth.manager.BPDeviceManager;
import brivaza.android.sdk.BP.usb.USBControlForBP;
import brivaza.android.sdk.BP.usb.UartInterface;

/**
 * Looks for the meter on the open UART; a meter that answers is kept in controlMap under id
 * "000001".
 */
public class UsbDeviceDetector {
    public static Map controlMap = new HashMap();
    private UartInterface uart;

    public UsbDeviceDetector() {
        this(BPDeviceManager.uartInterface);
    }

    public UsbDeviceDetector(UartInterface uart) {
        this.uart = uart;
    }

    public boolean detect() {
        USBControlForBP control = new USBControlForBP(uart);
        if (!control.getBatteryLevel()) {
            return false;
        }
        controlMap.put("000001", control);
        return true;
    }
}
