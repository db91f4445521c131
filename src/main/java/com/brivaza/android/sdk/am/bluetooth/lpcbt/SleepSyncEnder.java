package com.brivaza.android.sdk.am.bluetooth.lpcbt;

/**
 * Ends the sleep transfer and hands the collected blocks on.
 */
final class SleepSyncEnder extends Thread {

	final LPCBTProtocol owner;

	SleepSyncEnder(final LPCBTProtocol owner) {
		this.owner = owner;
	}

	@Override
	public final void run() {
		owner.listener.endSleepDatas();
	}
}
