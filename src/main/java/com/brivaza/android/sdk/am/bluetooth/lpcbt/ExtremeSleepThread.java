package com.brivaza.android.sdk.am.bluetooth.lpcbt;

/**
 * Asks for the next sleep block after a block that fit in one frame.
 */
final class ExtremeSleepThread extends Thread {

	final LpcbtCommand owner;

	ExtremeSleepThread(final LpcbtCommand owner) {
		this.owner = owner;
	}

	@Override
	public final void run() {
		owner.listener.lastSleepDatas();
	}
}
