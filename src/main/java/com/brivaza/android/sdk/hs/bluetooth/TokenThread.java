package com.brivaza.android.sdk.hs.bluetooth;

import android.content.Context;

import com.brivaza.android.sdk.account.AccountTask;

/**
 * Status 2: the account data of the user (the token given to connect) are to be refreshed.
 */
final class TokenThread extends Thread {
	final Hs4sControl control;
	private final Context context;
	private final String token;

	TokenThread(Hs4sControl control, Context context, String token) {
		this.control = control;
		this.context = context;
		this.token = token;
	}

	@Override
	public final void run() {
		new AccountTask(context, token).execute();
	}
}
