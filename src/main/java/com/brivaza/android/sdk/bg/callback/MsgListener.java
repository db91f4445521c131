package com.brivaza.android.sdk.bg.callback;

/**
 * Told when a meter's link drops; mac has no colons.
 */
public interface MsgListener {
	void msgDisconnect(String mac, String deviceType);
}
