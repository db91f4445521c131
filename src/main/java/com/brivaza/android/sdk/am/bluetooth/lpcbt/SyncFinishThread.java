package com.brivaza.android.sdk.am.bluetooth.lpcbt;

/**
 * Ends the activity transfer (0xAE) and hands the collected blocks on.
 */
final class SyncFinishThread extends Thread {

	final LpcbtCommand owner;

	SyncFinishThread(final LpcbtCommand owner) {
		this.owner = owner;
	}

	@Override
	public final void run() {
		owner.listener.endActivityDatas();
	}
}
