package com.brivaza.android.sdk.hs.observer_comm;

/**
 * Connects and disconnects of scales; mac is the address without colons, type the model.
 */
public interface Interface_Observer_CommMsg_HS {
	void msgDeviceConnect_Hs(String mac, String type);
	void msgDeviceDisconnect_Hs(String mac, String type);
}
