package com.brivaza.android.sdk.am.bluetooth.lpcbt;

/**
 * Hands the three-frame 0xD0 firmware information to the listener.
 */
final class MySleeepThread extends Thread {

	final LpcbtCommand owner;

	MySleeepThread(final LpcbtCommand owner) {
		this.owner = owner;
	}

	@Override
	public final void run() {
		owner.listener.queryInformation(owner.readByte);
	}
}
