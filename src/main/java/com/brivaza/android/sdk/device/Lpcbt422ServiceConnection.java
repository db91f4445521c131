/*
 * When the BLE service bound below API 18 connects, the binder's service is stored in the shared
 * DeviceManager.lpcbtService; the field returns to null when that service drops, so readers must
 * expect null.
 */
package com.brivaza.android.sdk.device;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.brivaza.android.sdk.ble.manager.BleBinder;

/**
 * Gives the DeviceManager the bound Samsung 4.2.2 BLE service.
 */
final class Lpcbt422ServiceConnection implements ServiceConnection {
	final DeviceManager manager;

	Lpcbt422ServiceConnection(DeviceManager manager) {
		this.manager = manager;
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder binder) {
		// The cast holds only if the bound service hands back a BleBinder; any other binder type
		// throws ClassCastException here.
		manager.lpcbtService = ((BleBinder) binder).getService();
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		manager.lpcbtService = null;
	}
}
