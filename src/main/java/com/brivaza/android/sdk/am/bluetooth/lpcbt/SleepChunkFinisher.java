package com.brivaza.android.sdk.am.bluetooth.lpcbt;

/**
 * Asks for the next sleep block after the last frame of a block.
 */
final class SleepChunkFinisher extends Thread {

	final LPCBTProtocol owner;

	SleepChunkFinisher(final LPCBTProtocol owner) {
		this.owner = owner;
	}

	@Override
	public final void run() {
		owner.listener.lastSleepDatas();
	}
}
