package com.brivaza.android.sdk.hs.bluetooth;

/**
 * Takes each frame PacketParser rebuilds from the byte stream.
 */
public interface PacketCallback {
	void onPacket(byte[] packet);
}
