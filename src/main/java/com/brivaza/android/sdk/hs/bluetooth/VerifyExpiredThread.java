/*
 * Reports user status 7 to hs3Subject on this thread, then ends the verification through
 * clearVerifying.
 */
package com.brivaza.android.sdk.hs.bluetooth;

final class VerifyExpiredThread extends Thread {
	final HS3Control control;

	VerifyExpiredThread(HS3Control control) {
		this.control = control;
	}

	@Override
	public final void run() {
		control.hs3Subject.notifyObserverUserStatus(7);
		HS3Control.clearVerifying(control, false);
	}
}
