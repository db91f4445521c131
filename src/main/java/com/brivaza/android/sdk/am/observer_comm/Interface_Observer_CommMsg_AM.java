package com.brivaza.android.sdk.am.observer_comm;

/**
 * Connects and disconnects of activity monitors; mac is the address without colons, type the model.
 */
public interface Interface_Observer_CommMsg_AM {
	void msgDeviceConnect_Am(String mac, String type);

	void msgDeviceDisconnect_Am(String mac, String type);
}
