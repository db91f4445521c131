/*
 * Click handler for the authorization dialog that ignores which button fired and starts an
 * IdentifyThread with the stored account, password and token, so the login work leaves the UI
 * thread.
 */
package com.brivaza.android.sdk.po.bluetooth.lpcbt;

import android.content.Context;
import android.content.DialogInterface;

/**
 * The OK button of the authorization dialog: confirms the login on a new thread.
 */
final class AuthorizationConfirmListener implements DialogInterface.OnClickListener {
	/**
	 * Package-visible so IdentifyResultThread can reach the control's observer through it.
	 */
	final AuthorizationDialogThread dialogThread;
	private final Context context;
	private final String account;
	private final String password;
	private final String token;

	AuthorizationConfirmListener(AuthorizationDialogThread dialogThread, Context context, String account,
			String password, String token) {
		this.dialogThread = dialogThread;
		this.context = context;
		this.account = account;
		this.password = password;
		this.token = token;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		new IdentifyThread(this, context, account, password, token).start();
	}
}
