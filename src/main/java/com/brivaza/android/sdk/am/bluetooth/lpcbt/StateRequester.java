package com.brivaza.android.sdk.am.bluetooth.lpcbt;

/**
 * The watch is ready for the update header (0xD2).
 */
final class StateRequester extends Thread {

	final LPCBTProtocol owner;

	StateRequester(final LPCBTProtocol owner) {
		this.owner = owner;
	}

	@Override
	public final void run() {
		owner.listener.readyUpdate();
	}
}
