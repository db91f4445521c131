/*
 * Handles cancellation of the authorization dialog by reporting status 7 and clearing the
 * control's connecting flag, so a new connect attempt can run.
 */
package com.brivaza.android.sdk.po.bluetooth.lpcbt;

import android.content.DialogInterface;

final class DialogCancelListener implements DialogInterface.OnCancelListener {
	final AuthorizationDialogThread dialogTask;

	DialogCancelListener(AuthorizationDialogThread dialogTask) {
		this.dialogTask = dialogTask;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		dialogTask.control.observer.msgUserStatus(7);
		dialogTask.control.connecting = false;
	}
}
