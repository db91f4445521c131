/*
 * Receives the broadcasts registered in BPDeviceManager.initReceiver and queues matching Bluetooth
 * devices into the manager's foundDevices. Every other action is ignored, except a USB detach,
 * which is only logged.
 */
package brivaza.android.sdk.BP.bluetooth.manager;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbManager;

final class BluetoothDeviceReceiver extends BroadcastReceiver{
    private BPDeviceManager manager;

    BluetoothDeviceReceiver(BPDeviceManager manager) {
        this.manager = manager;
    }

    public final void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("android.bluetooth.device.action.FOUND".equals(action)) {
            BluetoothDevice localBluetoothDevice = (BluetoothDevice) intent.getParcelableExtra("android.bluetooth.device.extra.DEVICE");
            String deviceName = localBluetoothDevice.getName();
            // Bond state 12 is BluetoothDevice.BOND_BONDED, so only paired devices whose name
            // contains "BP5" or "BP7" are queued, and unnamed devices are skipped.
            if ((localBluetoothDevice.getBondState() == 12) && (deviceName != null) && ((deviceName.contains("BP5")) ||
                    (deviceName.contains("BP7"))))
                this.manager.foundDevices.offer(localBluetoothDevice);

        } else if ("android.bluetooth.adapter.action.DISCOVERY_FINISHED".equals(action)) {

        }
        else if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action)) {
            com.brivaza.android.sdk.bp.log.BPLog.print("usb", "UsbManager.ACTION_USB_DEVICE_DETACHED");
        }
    }
}
