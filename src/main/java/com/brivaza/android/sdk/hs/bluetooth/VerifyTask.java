package com.brivaza.android.sdk.hs.bluetooth;

final class VerifyTask implements Runnable {
	final HS3Control control;
	private final String challengeUserID;
	private final String challengeKey;

	VerifyTask(HS3Control control, String challengeUserID, String challengeKey) {
		this.control = control;
		this.challengeUserID = challengeUserID;
		this.challengeKey = challengeKey;
	}

	@Override
	public final void run() {
		// A verification still running (or waiting on its dialog) makes a second connect do nothing.
		if (!control.verifying) {
			HS3Control.handleVerifyResult(control, challengeUserID, challengeKey);
		}
	}
}
