package com.brivaza.android.sdk.am.bluetooth.lpcbt;

/**
 * Asks for the next activity block after the last frame of a block.
 */
final class ActivityChunkFinisher extends Thread {

	final LPCBTProtocol owner;

	ActivityChunkFinisher(final LPCBTProtocol owner) {
		this.owner = owner;
	}

	@Override
	public final void run() {
		owner.listener.lastActivityDatas();
	}
}
