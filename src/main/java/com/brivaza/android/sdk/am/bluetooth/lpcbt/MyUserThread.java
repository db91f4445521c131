package com.brivaza.android.sdk.am.bluetooth.lpcbt;

/**
 * The device is ready for the update header (0xD2).
 */
final class MyUserThread extends Thread {

	final LpcbtCommand owner;

	MyUserThread(final LpcbtCommand owner) {
		this.owner = owner;
	}

	@Override
	public final void run() {
		owner.listener.readyUpdate();
	}
}
