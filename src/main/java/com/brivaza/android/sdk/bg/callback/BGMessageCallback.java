package com.brivaza.android.sdk.bg.callback;

/**
 * Unsolicited BG5 frames, by the event code at index 5. Each method gets the whole frame: index 3
 * is the meter's sequence number, data starts at index 6.
 */
public interface BGMessageCallback {
	void msg2C(byte[] frame);

	void msg33(byte[] frame);

	void msg34(byte[] frame);

	void msg35(byte[] frame);

	void msg36(byte[] frame);

	void msg39(byte[] frame);

	void msg3A(byte[] frame);

	void msgEE(byte[] frame);
}
