package com.brivaza.android.sdk.hs.bluetooth;

final class VerifyRunnable implements Runnable {
	final Hs4sControl control;
	private final String account;
	private final String key;

	VerifyRunnable(Hs4sControl control, String account, String key) {
		this.control = control;
		this.account = account;
		this.key = key;
	}

	@Override
	public final void run() {
		// A verification still running (or waiting on its dialog) makes a second connect do nothing.
		if (!control.verifying) {
			control.authorize(account, key);
		}
	}
}
