/*
 * Worker that b starts on a 0xD3 reply; it hands the payload of the owner's current response to
 * queryData.
 */
package com.brivaza.android.sdk.am.bluetooth.lpcbt;

final class QueryDataThread2 extends Thread {
	
	final LpcbtCommand owner;
	
	QueryDataThread2(LpcbtCommand cmd) {
		owner = cmd;
	}

	@Override
	public final void run() {
		owner.listener.queryData(LpcbtCommand.payloadOf(owner, owner.response));
	}
}
