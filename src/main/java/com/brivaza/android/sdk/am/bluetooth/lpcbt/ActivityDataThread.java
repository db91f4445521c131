/*
 * The control and one raw block are captured at construction. run stores and converts the block,
 * then gives the returned JSON text to the control's observer.
 */
package com.brivaza.android.sdk.am.bluetooth.lpcbt;

import com.brivaza.android.sdk.am.data.UserDataHelper;

/**
 * Stores one AM3 activity block and reports it, off the caller's thread.
 */
final class ActivityDataThread extends Thread {

	final AM3Control control;

	private final byte[] data;

	ActivityDataThread(final AM3Control control, final byte[] data) {
		this.control = control;
		this.data = data;
	}

	@Override
	public final void run() {
		// The MAC is passed without its colons. The user id is read from AM3Control's static field
		// at run time, not at construction.
		this.control.observer.msgActivityData_AM3(UserDataHelper.parseUserActivityData(
				this.control.context,
				this.control.deviceKey,
				AM3Control.userId,
				this.control.getDevice().getAddress().replaceAll(":", ""),
				this.data));
	}
}
