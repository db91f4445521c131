package com.brivaza.android.sdk.bg.observer;

/**
 * Connection state of the BG meters; mac has no colons, type is the model ("BG5").
 */
public interface Interface_Observer_BGCoomMsg {
	void msgDeviceConnect_Bg(String mac, String type);

	void msgDeviceDisconnect_Bg(String mac, String type);
}
