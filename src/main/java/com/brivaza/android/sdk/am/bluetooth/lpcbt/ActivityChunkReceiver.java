package com.brivaza.android.sdk.am.bluetooth.lpcbt;

/**
 * Asks for the next activity block after a block that fit in one frame.
 */
final class ActivityChunkReceiver extends Thread {

	final LPCBTProtocol owner;

	ActivityChunkReceiver(final LPCBTProtocol owner) {
		this.owner = owner;
	}

	@Override
	public final void run() {
		owner.listener.lastActivityDatas();
	}
}
