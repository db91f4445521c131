/*
 * Starts an authorization request for the control with the given context and client credentials,
 * unless the control's verifying flag shows that one is already under way.
 */
package com.brivaza.android.sdk.bg.bluetooth;

import android.content.Context;

final class VerifyRunnable implements Runnable {
	final BG5Control control;
	private final Context context;
	private final String clientId;
	private final String clientSecret;

	VerifyRunnable(BG5Control control, Context context, String clientId, String clientSecret) {
		this.control = control;
		this.context = context;
		this.clientId = clientId;
		this.clientSecret = clientSecret;
	}

	@Override
	public void run() {
		// A check already running is not started twice.
		if (!this.control.verifying)
			BG5Control.requestAuthorization(this.control, this.context, this.clientId, this.clientSecret);
	}
}
