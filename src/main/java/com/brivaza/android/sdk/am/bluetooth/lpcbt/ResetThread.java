package com.brivaza.android.sdk.am.bluetooth.lpcbt;

/**
 * Started by AM3SControl.reset before the reset frame is written; the code gives it nothing more
 * to do.
 */
final class ResetThread extends Thread {

	final AM3SControl control;

	ResetThread(final AM3SControl control) {
		this.control = control;
	}
}
