package com.brivaza.android.sdk.am.bluetooth.lpcbt;

/**
 * Asks for the first activity block once the watch has opened an activity transfer.
 */
final class ActivitySyncStarter extends Thread {

	final LPCBTProtocol owner;

	ActivitySyncStarter(final LPCBTProtocol owner) {
		this.owner = owner;
	}

	@Override
	public final void run() {
		owner.listener.startActivityDatas();
	}
}
