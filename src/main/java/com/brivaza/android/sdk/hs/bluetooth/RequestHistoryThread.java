package com.brivaza.android.sdk.hs.bluetooth;

/**
 * Asks the scale for the records it announced, off the reader thread.
 */
final class RequestHistoryThread extends Thread {
	final HS3Control control;

	RequestHistoryThread(HS3Control control) {
		this.control = control;
	}

	@Override
	public final void run() {
		control.uploadHistoryData();
	}
}
