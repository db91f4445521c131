package com.brivaza.android.sdk.am.bluetooth.lpcbt;

/**
 * Sends the identification answer worked out from the watch's three blocks.
 */
final class IdentityResponder extends Thread {

	final LPCBTProtocol owner;

	private final byte[] answer;

	IdentityResponder(final LPCBTProtocol owner, final byte[] answer) {
		this.owner = owner;
		this.answer = answer;
	}

	@Override
	public final void run() {
		owner.listener.deciphering(answer);
	}
}
