/*
 * Reports user status 8 to hs3Subject on this thread, then ends the verification through
 * clearVerifying.
 */
package com.brivaza.android.sdk.hs.bluetooth;

final class VerifyErrorThread extends Thread {
	final HS3Control control;

	VerifyErrorThread(HS3Control control) {
		this.control = control;
	}

	@Override
	public final void run() {
		control.hs3Subject.notifyObserverUserStatus(8);
		HS3Control.clearVerifying(control, false);
	}
}
