package com.brivaza.android.sdk.bg.callback;

/**
 * Receives every complete frame heard on the audio line.
 */
public interface MsgByteListener {
	void msgByte(byte[] frame);
}
