package com.brivaza.android.sdk.am.bluetooth.lpcbt;

import com.brivaza.android.sdk.am.data.UserDataHelper;

/**
 * Stores one AM3 sleep block and reports it, off the caller's thread.
 */
final class SleepDataThread extends Thread {

	final AM3Control control;

	private final byte[] data;

	SleepDataThread(final AM3Control control, final byte[] data) {
		this.control = control;
		this.data = data;
	}

	@Override
	public final void run() {
		this.control.observer.msgSleepData_AM3(UserDataHelper.parseActivityData(this.control.context,
				this.control.deviceKey,
				this.control.getDevice().getAddress().replaceAll(":", ""),
				this.data));
	}
}
