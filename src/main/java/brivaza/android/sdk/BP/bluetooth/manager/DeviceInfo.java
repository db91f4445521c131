/*
 * Built by UsbConnectThread from a USB control's identity and version strings, then added to the
 * manager's device list.
 */
package brivaza.android.sdk.BP.bluetooth.manager;

import android.bluetooth.BluetoothDevice;

public final class DeviceInfo
{
	public DeviceInfo()
	{
	}

	public DeviceInfo(String name, String uuid, BluetoothDevice device, String protocolString, String accessoryName, String fwVersion, String hwVersion, String manufacturer, String modelNumber, boolean isLinked)
	{
	}
}
