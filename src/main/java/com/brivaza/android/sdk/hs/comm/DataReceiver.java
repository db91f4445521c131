package com.brivaza.android.sdk.hs.comm;

/**
 * Takes the replies to the commands the app sent, as routed by the socket's command handler.
 */
public interface DataReceiver {
	void onReceive(byte[] data);
}
