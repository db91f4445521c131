/*
 * From API 18 on, the bound BLE service is stored in DeviceManager.lpcbtService once connected,
 * and the field is reset to null when that service disconnects.
 */
package com.brivaza.android.sdk.device;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.brivaza.android.sdk.ble.manager.LocalBinder;

/**
 * Gives the DeviceManager the bound 4.3 BLE service.
 */
final class Lpcbt43ServiceConnection implements ServiceConnection {
	final DeviceManager manager;

	Lpcbt43ServiceConnection(DeviceManager manager) {
		this.manager = manager;
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder binder) {
		// The cast holds only if the bound service hands back a LocalBinder; any other binder type
		// throws ClassCastException here.
		manager.lpcbtService = ((LocalBinder) binder).getService();
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		manager.lpcbtService = null;
	}
}
