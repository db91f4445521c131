package com.brivaza.android.sdk.am.bluetooth.lpcbt;

/**
 * Asks for the next activity block after the last frame of a block.
 */
final class CountThread extends Thread {

	final LpcbtCommand owner;

	CountThread(final LpcbtCommand owner) {
		this.owner = owner;
	}

	@Override
	public final void run() {
		owner.listener.lastActivityDatas();
	}
}
