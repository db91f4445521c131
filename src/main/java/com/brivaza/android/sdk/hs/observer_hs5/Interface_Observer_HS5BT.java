package com.brivaza.android.sdk.hs.observer_hs5;

/**
 * Whether an HS5 scale took the user slot set over Bluetooth.
 */
public interface Interface_Observer_HS5BT {
	void msgResult(boolean success);
}
