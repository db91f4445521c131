package com.brivaza.android.sdk.hs.bluetooth;

/**
 * Sets the scale's clock off the reader thread, which must stay free to take the reply.
 */
final class ClockSyncThread extends Thread {
	final HS3Control control;

	ClockSyncThread(HS3Control control) {
		this.control = control;
	}

	@Override
	public final void run() {
		HS3Control.syncDeviceTime(control);
	}
}
