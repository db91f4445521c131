/*
 * Reports user status 5 to hs3Subject on this thread, then ends the verification through
 * clearVerifying.
 */
package com.brivaza.android.sdk.hs.bluetooth;

final class VerifyFailThread extends Thread {
	final HS3Control control;

	VerifyFailThread(HS3Control control) {
		this.control = control;
	}

	@Override
	public final void run() {
		control.hs3Subject.notifyObserverUserStatus(5);
		HS3Control.clearVerifying(control, false);
	}
}
