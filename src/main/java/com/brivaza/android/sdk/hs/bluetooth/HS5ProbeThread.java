package com.brivaza.android.sdk.hs.bluetooth;

/**
 * Sub-code 1: the scale asks whether its data arrived; answered with the receive ack, off the
 * reader thread.
 */
final class HS5ProbeThread extends Thread {
	final HS5Control control;

	HS5ProbeThread(HS5Control control) {
		this.control = control;
	}

	@Override
	public final void run() {
		control.sendAck();
	}
}
