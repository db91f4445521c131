/*
 * Credentials are captured when the dialog listener is built and used unchanged on every click.
 * The button index is not read, so each click starts its own OpenApiThread.
 */
package com.brivaza.android.sdk.am.bluetooth.lpcbt;

import android.content.Context;
import android.content.DialogInterface;

/**
 * OK on the AM3 authorization dialog: asks for the authorization on a new thread.
 */
final class AuthTaskHolder implements DialogInterface.OnClickListener {
	final AuthDialogThread request;

	private final Context context;

	private final String appId;

	private final String appSecret;

	private final String openId;

	AuthTaskHolder(AuthDialogThread request, Context context, String appId, String appSecret, String openId) {
		this.request = request;
		this.context = context;
		this.appId = appId;
		this.appSecret = appSecret;
		this.openId = openId;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// This holder is passed in so the new thread can reach back through request to the
		// control, as StatusNotifyThread does via holder.request.control.
		new OpenApiThread(this, this.context, this.appId, this.appSecret, this.openId).start();
	}
}
