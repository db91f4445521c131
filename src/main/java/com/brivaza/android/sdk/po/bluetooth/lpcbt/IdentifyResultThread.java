package com.brivaza.android.sdk.po.bluetooth.lpcbt;

/**
 * Reports the status of a confirmed login to the observer.
 */
final class IdentifyResultThread extends Thread {
	final IdentifyThread identifyThread;
	private final int status;

	IdentifyResultThread(IdentifyThread identifyThread, int status) {
		this.identifyThread = identifyThread;
		this.status = status;
	}

	@Override
	public final void run() {
		identifyThread.confirmListener.dialogThread.control.observer.msgUserStatus(status);
	}
}
