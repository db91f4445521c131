/*
 * Reports user status 6 to hs3Subject on this thread, then ends the verification through
 * clearVerifying.
 */
package com.brivaza.android.sdk.hs.bluetooth;

final class VerifyDeniedThread extends Thread {
	final HS3Control control;

	VerifyDeniedThread(HS3Control control) {
		this.control = control;
	}

	@Override
	public final void run() {
		control.hs3Subject.notifyObserverUserStatus(6);
		HS3Control.clearVerifying(control, false);
	}
}
