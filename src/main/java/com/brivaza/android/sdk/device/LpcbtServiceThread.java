package com.brivaza.android.sdk.device;

import android.os.Build;

/**
 * Binds the BLE service: the 4.3 one from API 18 on, the Samsung 4.2.2 one below.
 */
final class LpcbtServiceThread extends Thread {
	final DeviceManager manager;

	LpcbtServiceThread(DeviceManager manager) {
		this.manager = manager;
	}

	@Override
	public void run() {
		if (Build.VERSION.SDK_INT >= 18)
			manager.bindLpcbt43Service();
		else
			manager.bindLpcbt422Service();
	}
}
