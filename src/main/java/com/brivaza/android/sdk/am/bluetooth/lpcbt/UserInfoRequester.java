package com.brivaza.android.sdk.am.bluetooth.lpcbt;

/**
 * Answers the watch opening a stage report (command 11) with the same opcode, as activity and sleep starts are answered.
 */
final class UserInfoRequester extends Thread {

	final LPCBTProtocol owner;

	UserInfoRequester(final LPCBTProtocol owner) {
		this.owner = owner;
	}

	@Override
	public final void run() {
		owner.sendOpcode((byte) 11);
	}
}
