/*
 * Reports user status 2, one of the results 1 to 4 that VerifyRetryThread counts as verified, then
 * calls clearVerifying.
 */
package com.brivaza.android.sdk.hs.bluetooth;

final class VerifyPassRenewThread extends Thread {
	final HS3Control control;

	VerifyPassRenewThread(HS3Control control) {
		this.control = control;
	}

	@Override
	public final void run() {
		control.hs3Subject.notifyObserverUserStatus(2);
		HS3Control.clearVerifying(control, false);
	}
}
