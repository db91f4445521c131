package com.brivaza.android.sdk.hs.bluetooth;

/**
 * A link to an HS4S scale: frames go out with write, whole frames come back to the listeners.
 */
public interface Connection {
	void close();
	void addListener(DataListener listener);
	void write(byte[] bytes);
}
