package com.brivaza.android.sdk.am.bluetooth.lpcbt;

/**
 * Asks for the next sleep block after the last frame of a block.
 */
final class CountSleepThread extends Thread {

	final LpcbtCommand owner;

	CountSleepThread(final LpcbtCommand owner) {
		this.owner = owner;
	}

	@Override
	public final void run() {
		owner.listener.lastSleepDatas();
	}
}
