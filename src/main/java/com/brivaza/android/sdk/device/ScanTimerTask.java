package com.brivaza.android.sdk.device;

import android.content.Intent;

/**
 * Ends a classic Bluetooth scan after scanPeriod and reports the idle state, so that the receiver
 * goes on with the BLE scan (or a new classic scan).
 */
final class ScanTimerTask extends java.util.TimerTask {
	final DeviceManager manager;

	ScanTimerTask(DeviceManager manager) {
		this.manager = manager;
	}

	@Override
	public void run() {
		if (manager.bluetoothAdapter.isDiscovering())
			manager.bluetoothAdapter.cancelDiscovery();
		manager.context.sendBroadcast(new Intent(DeviceManager.MSG_BT_IDLE));
	}
}
