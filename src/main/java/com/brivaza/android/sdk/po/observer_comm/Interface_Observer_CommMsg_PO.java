package com.brivaza.android.sdk.po.observer_comm;

/**
 * Connects and disconnects of oximeters; mac is the address without colons, type the model.
 */
public interface Interface_Observer_CommMsg_PO {
	void msgDeviceConnect_Po(String mac, String type);
	void msgDeviceDisconnect_Po(String mac, String type);
}
