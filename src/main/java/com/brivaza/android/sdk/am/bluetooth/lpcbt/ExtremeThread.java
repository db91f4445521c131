package com.brivaza.android.sdk.am.bluetooth.lpcbt;

/**
 * Asks for the next activity block after a block that fit in one frame.
 */
final class ExtremeThread extends Thread {

	final LpcbtCommand owner;

	ExtremeThread(final LpcbtCommand owner) {
		this.owner = owner;
	}

	@Override
	public final void run() {
		owner.listener.lastActivityDatas();
	}
}
