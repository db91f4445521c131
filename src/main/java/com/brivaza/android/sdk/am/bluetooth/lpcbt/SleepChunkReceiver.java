package com.brivaza.android.sdk.am.bluetooth.lpcbt;

/**
 * Asks for the next sleep block after a block that fit in one frame.
 */
final class SleepChunkReceiver extends Thread {

	final LPCBTProtocol owner;

	SleepChunkReceiver(final LPCBTProtocol owner) {
		this.owner = owner;
	}

	@Override
	public final void run() {
		owner.listener.lastSleepDatas();
	}
}
