package com.brivaza.android.sdk.am.bluetooth.lpcbt;

/**
 * The watch has taken the update (0xD5).
 */
final class ActivityStatusRequester extends Thread {

	final LPCBTProtocol owner;

	ActivityStatusRequester(final LPCBTProtocol owner) {
		this.owner = owner;
	}

	@Override
	public final void run() {
		owner.listener.upDateReturn();
	}
}
