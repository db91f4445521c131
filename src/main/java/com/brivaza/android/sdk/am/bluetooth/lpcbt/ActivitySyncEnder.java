package com.brivaza.android.sdk.am.bluetooth.lpcbt;

/**
 * Ends the activity transfer and hands the collected blocks on.
 */
final class ActivitySyncEnder extends Thread {

	final LPCBTProtocol owner;

	ActivitySyncEnder(final LPCBTProtocol owner) {
		this.owner = owner;
	}

	@Override
	public final void run() {
		owner.listener.endActivityDatas();
	}
}
