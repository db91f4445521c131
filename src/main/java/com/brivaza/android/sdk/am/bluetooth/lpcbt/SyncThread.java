package com.brivaza.android.sdk.am.bluetooth.lpcbt;

/**
 * Asks for the first activity block once the device has opened an activity transfer (0xAB).
 */
final class SyncThread extends Thread {

	final LpcbtCommand owner;

	SyncThread(final LpcbtCommand owner) {
		this.owner = owner;
	}

	@Override
	public final void run() {
		owner.listener.startActivityDatas();
	}
}
