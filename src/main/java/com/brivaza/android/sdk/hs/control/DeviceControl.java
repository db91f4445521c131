package com.brivaza.android.sdk.hs.control;

/**
 * A scale control that takes the frames the scale sends on its own (results, offline data,
 * clock requests) from the socket's data handler.
 */
public interface DeviceControl {
	void msgInitiative(byte[] data);
}
