/*
 * Reports user status 4, one of the results 1 to 4 that VerifyRetryThread counts as verified, then
 * calls clearVerifying.
 */
package com.brivaza.android.sdk.hs.bluetooth;

final class VerifyPassUnsavedThread extends Thread {
	final HS3Control control;

	VerifyPassUnsavedThread(HS3Control control) {
		this.control = control;
	}

	@Override
	public final void run() {
		control.hs3Subject.notifyObserverUserStatus(4);
		HS3Control.clearVerifying(control, false);
	}
}
