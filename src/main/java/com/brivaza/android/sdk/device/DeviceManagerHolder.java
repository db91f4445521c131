package com.brivaza.android.sdk.device;

/**
 * Holds the single DeviceManager, built on first use.
 */
final class DeviceManagerHolder {
	static final DeviceManager INSTANCE = new DeviceManager((byte) 0);
}
