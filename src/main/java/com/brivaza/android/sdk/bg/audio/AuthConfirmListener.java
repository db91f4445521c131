/*
 * Carries the client id, secret and api key from the authorization dialog to an OpenApiThread when
 * the button is pressed.
 */
package com.brivaza.android.sdk.bg.audio;

import android.content.DialogInterface;

/**
 * OK on the authorization dialog: authorizes on a new thread.
 */
final class AuthConfirmListener implements DialogInterface.OnClickListener {
	final AuthDialogThread dialogThread;
	private final String clientId;
	private final String clientSecret;
	private final String apiKey;

	AuthConfirmListener(AuthDialogThread dialogThread, String clientId, String clientSecret, String apiKey) {
		this.dialogThread = dialogThread;
		this.clientId = clientId;
		this.clientSecret = clientSecret;
		this.apiKey = apiKey;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// The dialog and which arguments are ignored, so every click on a button using this
		// listener starts another thread with the same values.
		new OpenApiThread(this, this.clientId, this.clientSecret, this.apiKey).start();
	}
}
