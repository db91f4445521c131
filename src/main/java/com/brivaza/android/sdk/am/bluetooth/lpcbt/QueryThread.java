package com.brivaza.android.sdk.am.bluetooth.lpcbt;

/**
 * Sends the firmware block the device asked for (the value its 0xD3 reply carried).
 */
final class QueryThread extends Thread {

	private final AM3Control am3;

	private final AM3SControl am3s;

	QueryThread(final AM3Control control) {
		this.am3 = control;
		this.am3s = null;
	}

	QueryThread(final AM3SControl control) {
		this.am3 = null;
		this.am3s = control;
	}

	@Override
	public final void run() {
		if (am3 != null) {
			am3.lcbtCommand.buildPacket(am3.firmWare, am3.upGradeDatas, am3.queryValue);
		} else {
			am3s.command.buildPacket(am3s.firmWare, am3s.upGradeDatas, am3s.queryCode);
		}
	}
}
