/*
 * Handles cancellation of the verification dialog by broadcasting result code 7 to the app and
 * clearing the owning control's verifying flag.
 */
package com.brivaza.android.sdk.hs.bluetooth;

import android.content.DialogInterface;
import android.content.Intent;

final class CancelDialogListener implements DialogInterface.OnCancelListener {
	CancelDialogListener(VerifyDialogThread owner) {
		this.owner = owner;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		owner.control.userDataIntent = new Intent(Hs4sControl.MSG_HS4S_USER_DATA);
		owner.control.userDataIntent.putExtra(Hs4sControl.MSG_HS4S_USER_DATA_EXTRA, 7);
		owner.control.appContext.sendBroadcast(owner.control.userDataIntent);
		owner.control.verifying = false;
	}
	
	final VerifyDialogThread owner;
}
