package com.brivaza.android.sdk.bp.observer_comm;

/**
 * Connection state of the blood pressure devices; mac is the address without colons.
 */
public interface Interface_Observer_CommMsg_BP {

    void msgDeviceConnect(String mac, String deviceType);

    void msgDeviceDisconnect(String mac, String deviceType);
}
