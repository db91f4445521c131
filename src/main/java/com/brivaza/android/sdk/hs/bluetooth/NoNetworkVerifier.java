/*
 * The account, key and token are captured when the dialog is built. Each press of OK starts its
 * own VerifyThread with them, so two presses start two requests.
 */
package com.brivaza.android.sdk.hs.bluetooth;

import android.content.Context;
import android.content.DialogInterface;

/**
 * OK on the authorization dialog: asks for the authorization on a new thread.
 */
final class NoNetworkVerifier implements DialogInterface.OnClickListener {
	final VerifyDialogThread verifier;
	private final Context context;
	private final String account;
	private final String key;
	private final String token;

	NoNetworkVerifier(VerifyDialogThread verifier, Context context, String account, String key, String token) {
		this.verifier = verifier;
		this.context = context;
		this.account = account;
		this.key = key;
		this.token = token;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		new VerifyThread(this, context, account, key, token).start();
	}
}
