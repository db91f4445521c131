/*
 * Receives the actions registered by BPDeviceManager.initReceiver and acts only on found devices.
 * A found device is queued into the manager's foundDevices when it is bonded and its name contains
 * BP5 or BP7. The USB detach action is only logged, and other actions are ignored.
 */
package com.brivaza.android.sdk.bp.bluetooth.manager;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.brivaza.android.sdk.bp.log.BPLog;

final class DeviceReceiver extends BroadcastReceiver{
	final BPDeviceManager manager;
    DeviceReceiver(BPDeviceManager paramBPDeviceManager)
    {
      manager = paramBPDeviceManager;
    }

    @Override
    public final void onReceive(Context paramContext, Intent paramIntent)
    {
      String str = paramIntent.getAction();
      String message = "action:" + str;
      if ("android.bluetooth.device.action.FOUND".equals(str))
      {
        BluetoothDevice localBluetoothDevice = (BluetoothDevice)paramIntent.getParcelableExtra("android.bluetooth.device.extra.DEVICE");
        message = "found device: name:" + localBluetoothDevice.getName() + " --- mac: " + localBluetoothDevice.getAddress();
        // Bond state 12 is BluetoothDevice.BOND_BONDED. The null check on the name comes first, so
        // a device that reports no name is skipped without a NullPointerException.
        if ((localBluetoothDevice.getBondState() == 12) && localBluetoothDevice.getName() != null && (localBluetoothDevice.getName().contains("BP5") || localBluetoothDevice.getName().contains("BP7"))){
            // offer on a LinkedList always adds, so a device found twice is queued twice.
            manager.foundDevices.offer(localBluetoothDevice);
          
        }
      }
      else if ("android.bluetooth.adapter.action.DISCOVERY_FINISHED".equals(str))
      {
    	 // Nothing to do when discovery finishes
      }
      else if("android.hardware.usb.action.USB_DEVICE_DETACHED".equals(str)){
		  BPLog.print("usb", "UsbManager.ACTION_USB_DEVICE_DETACHED");
      }
       
    }
}
