package com.brivaza.android.sdk.am.bluetooth.lpcbt;

/**
 * Hands the three-frame 0xD0 firmware information to the listener.
 */
final class RemindSyncEnder extends Thread {

	final LPCBTProtocol owner;

	RemindSyncEnder(final LPCBTProtocol owner) {
		this.owner = owner;
	}

	@Override
	public final void run() {
		owner.listener.queryInformation(owner.pendingBuffer);
	}
}
