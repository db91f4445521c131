/*
 * Reports user status 3, one of the results 1 to 4 that VerifyRetryThread counts as verified, then
 * calls clearVerifying.
 */
package com.brivaza.android.sdk.hs.bluetooth;

final class VerifyPassCachedThread extends Thread {
	final HS3Control control;

	VerifyPassCachedThread(HS3Control control) {
		this.control = control;
	}

	@Override
	public final void run() {
		control.hs3Subject.notifyObserverUserStatus(3);
		HS3Control.clearVerifying(control, false);
	}
}
