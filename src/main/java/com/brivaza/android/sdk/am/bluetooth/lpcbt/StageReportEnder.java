package com.brivaza.android.sdk.am.bluetooth.lpcbt;

/**
 * Answers the end of a stage report (command 13) with the same opcode.
 */
final class StageReportEnder extends Thread {

	final LPCBTProtocol owner;

	StageReportEnder(final LPCBTProtocol owner) {
		this.owner = owner;
	}

	@Override
	public final void run() {
		owner.sendOpcode((byte) 13);
	}
}
