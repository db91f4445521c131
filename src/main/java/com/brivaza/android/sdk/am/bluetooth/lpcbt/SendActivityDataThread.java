/*
 * Parses raw activity bytes per user with UserDataHelper.parseUserActivityData, passing
 * AM3SControl.userId with the account and the device address, whose colons are removed ("AA:BB"
 * becomes "AABB"), then hands the result to the observer.
 */
package com.brivaza.android.sdk.am.bluetooth.lpcbt;

import com.brivaza.android.sdk.am.data.UserDataHelper;

/**
 * @Description 活动数据线程
 */
final class SendActivityDataThread extends Thread {

	final AM3SControl control;

	private final byte[] data;

	SendActivityDataThread(final AM3SControl control, final byte[] data) {
		this.control = control;
		this.data = data;
	}

	@Override
	public final void run() {
		this.control.observer.msgActivityData_AM3s(UserDataHelper.parseUserActivityData(
				this.control.context,
				this.control.account,
				AM3SControl.userId,
				this.control.getDevice().getAddress().replaceAll(":", ""),
				this.data));
	}
}
