package com.brivaza.android.sdk.hs.handler;

import android.bluetooth.BluetoothDevice;

/**
 * Passes a socket failure on to the listener, which drops the device from the connected maps.
 */
public final class ErrorHandler {
	private DeviceErrorListener listener;

	public void setListener(DeviceErrorListener listener) {
		this.listener = listener;
	}

	public void onError(BluetoothDevice device) {
		if (listener != null) {
			listener.msgErr(device);
		}
	}
}
