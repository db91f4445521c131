package com.brivaza.android.sdk.am.bluetooth.lpcbt;

/**
 * Asks for the first sleep block once the watch has opened a sleep transfer.
 */
final class SleepSyncStarter extends Thread {

	final LPCBTProtocol owner;

	SleepSyncStarter(final LPCBTProtocol owner) {
		this.owner = owner;
	}

	@Override
	public final void run() {
		owner.listener.startSleepDatas();
	}
}
