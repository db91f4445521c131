package com.brivaza.android.sdk.am.bluetooth.lpcbt;

/**
 * Ends the sleep transfer (0xB2) and hands the collected blocks on.
 */
final class SleepSyncFinishThread extends Thread {

	final LpcbtCommand owner;

	SleepSyncFinishThread(final LpcbtCommand owner) {
		this.owner = owner;
	}

	@Override
	public final void run() {
		owner.listener.endSleepDatas();
	}
}
