package com.brivaza.android.sdk.am.bluetooth.lpcbt;

/**
 * Sends the identification answer worked out from the device's three blocks.
 */
final class MyThread extends Thread {

	final LpcbtCommand owner;

	private final byte[] answer;

	MyThread(final LpcbtCommand owner, final byte[] answer) {
		this.owner = owner;
		this.answer = answer;
	}

	@Override
	public final void run() {
		owner.listener.deciphering(answer);
	}
}
