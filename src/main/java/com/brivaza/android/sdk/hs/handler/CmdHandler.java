package com.brivaza.android.sdk.hs.handler;

import com.brivaza.android.sdk.hs.comm.DataReceiver;

/**
 * Hands each command reply read from the socket to the one receiver that waits for it.
 */
public final class CmdHandler {
	private DataReceiver receiver;

	public void setReceiver(DataReceiver receiver) {
		this.receiver = receiver;
	}

	public void handle(byte[] data) {
		if (receiver != null) {
			receiver.onReceive(data);
		}
	}
}
