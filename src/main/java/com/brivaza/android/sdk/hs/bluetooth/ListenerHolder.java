package com.brivaza.android.sdk.hs.bluetooth;

import java.util.Vector;

/**
 * The listeners of one link; every frame goes to each of them, on the reader thread.
 */
final class ListenerHolder {
	private Vector<DataListener> listeners = new Vector<DataListener>();

	void add(DataListener listener) {
		listeners.add(listener);
	}

	void dispatch(int cmd, int channel, byte[] packet) {
		for (DataListener listener : listeners) {
			listener.onPacket(cmd, packet);
		}
	}
}
