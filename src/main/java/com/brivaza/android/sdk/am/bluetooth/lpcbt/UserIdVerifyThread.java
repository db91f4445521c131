package com.brivaza.android.sdk.am.bluetooth.lpcbt;

import com.brivaza.android.sdk.am.data.UserDataHelper;

import java.security.SecureRandom;

/**
 * @Description 用户ID认证线程
 */
final class UserIdVerifyThread extends Thread {

	final AM3SControl control;

	UserIdVerifyThread(final AM3SControl control) {
		this.control = control;
	}

	@Override
	public final void run() {
		// The address is matched without colons, e.g. "AA:BB:CC:DD:EE:FF" becomes "AABBCCDDEEFF".
		if (UserDataHelper.checkUser(this.control.context, this.control.account,
				this.control.getDevice().getAddress().replaceAll(":", ""))) {
			// six random digits sent to the device
			SecureRandom random = new SecureRandom();
			// userIdDigits is overwritten in place; each of its first six slots gets 0 to 9.
			for (int i = 0; i < 6; i++) {
				this.control.userIdDigits[i] = random.nextInt(10);
			}
			this.control.command.sendSixValues(this.control.userIdDigits);
			return;
		}
		String deviceName = this.control.getDevice().getName();
		// An unknown user gets false and no codes are sent.
		this.control.observer.msgSetUserId_AM3s(false);
	}
}
