package com.brivaza.android.sdk.hs.handler;

import com.brivaza.android.sdk.hs.control.DeviceControl;

import java.util.Vector;

/**
 * Hands each frame the scale sends on its own to every control listening on the socket, on the
 * reader thread.
 */
public final class DataHandler {
	private Vector<DeviceControl> listeners = new Vector<DeviceControl>();

	public void addListener(DeviceControl listener) {
		listeners.add(listener);
	}

	public void handle(byte[] data) {
		for (DeviceControl listener : listeners) {
			listener.msgInitiative(data);
		}
	}
}
