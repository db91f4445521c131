/*
 * Parses raw activity bytes with UserDataHelper.parseActivityData, keyed by the control's account
 * and its device address with colons removed, and delivers the result to the observer on this
 * thread.
 */
package com.brivaza.android.sdk.am.bluetooth.lpcbt;

import com.brivaza.android.sdk.am.data.UserDataHelper;

/**
 * @Description 活动数据线程
 */
final class SendActivityDataAltThread extends Thread {

	final AM3SControl control;

	private final byte[] data;

	SendActivityDataAltThread(final AM3SControl control, final byte[] data) {
		this.control = control;
		this.data = data;
	}

	@Override
	public final void run() {
		int userId = AM3Control.userId;
		this.control.observer.msgActivityData_AM3s(UserDataHelper.parseActivityData(this.control.context,
				this.control.account,
				this.control.getDevice().getAddress().replaceAll(":", ""),
				this.data));
	}
}
