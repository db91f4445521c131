package com.brivaza.android.sdk.am.bluetooth.lpcbt;

/**
 * Asks for the first sleep block once the device has opened a sleep transfer (0xAF).
 */
final class SleepSyncThread extends Thread {

	final LpcbtCommand owner;

	SleepSyncThread(final LpcbtCommand owner) {
		this.owner = owner;
	}

	@Override
	public final void run() {
		owner.listener.startSleepDatas();
	}
}
