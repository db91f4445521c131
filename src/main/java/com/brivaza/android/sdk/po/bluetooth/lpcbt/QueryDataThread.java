package com.brivaza.android.sdk.po.bluetooth.lpcbt;

/**
 * Sends the firmware block the device asked for.
 */
final class QueryDataThread extends Thread {
	final PO3Control control;

	QueryDataThread(PO3Control control) {
		this.control = control;
	}

	@Override
	public final void run() {
		control.commandHandler.buildPacket(control.firmWare, control.upGradeDatas, control.queryValue);
	}
}
