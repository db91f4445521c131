package com.brivaza.android.sdk.bg.serial;

/**
 * Data and error sink of the audio serial link.
 */
public interface SerialMessageListener {
	void msgByte(byte[] frame);

	void msgErr();
}
