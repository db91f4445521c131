package com.brivaza.android.sdk.hs.bluetooth;

/**
 * Takes a whole frame from the scale together with its command byte.
 */
public interface DataListener {
	void onPacket(int cmd, byte[] packet);
}
