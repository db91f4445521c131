/*
 * Reports user status 7 to the parent AuthShowThread's control observers when the authorization
 * dialog is cancelled rather than confirmed.
 */
package brivaza.android.sdk.BP.usb;

import android.content.DialogInterface;
import android.os.Message;

final class AuthCancelListener implements DialogInterface.OnCancelListener {
	private AuthShowThread parent;

	AuthCancelListener(AuthShowThread parent) {
		this.parent = parent;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		Message msg = new Message();
		msg.what = 7;
		this.parent.control.controlSubject
				.notifyObserverUserStatus(7);
	}
}
