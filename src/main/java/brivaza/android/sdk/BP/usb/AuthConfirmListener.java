/*
 * Handles the OK press on the authorization dialog: it requests an auth code, then passes that
 * code to AuthStore.authorize together with the account, password and token it was built with. The
 * resulting status goes to the control's observers. Any exception thrown during either step is
 * reported as status 8 instead.
 */
package brivaza.android.sdk.BP.usb;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Message;

import brivaza.android.sdk.BP.cloud.AuthApi;
import brivaza.android.sdk.BP.cloud.AuthStore;

final class AuthConfirmListener implements android.content.DialogInterface.OnClickListener {
	private AuthShowThread parent;
	private final Context context;
	private final String account;
	private final String password;
	private final String token;

	AuthConfirmListener(AuthShowThread parent, Context context,
			String account, String password, String token) {
		this.parent = parent;
		this.context = context;
		this.account = account;
		this.password = password;
		this.token = token;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		AuthApi api = new AuthApi(this.context);

		try {
			String authCode = api.requestAuthCode();
			int status;
			Message msg = new Message();
			status = AuthStore.authorize(this.context, this.account, this.password,
					this.token, "OpenApiBP", authCode);
			msg.what = status;
			
			this.parent.control.controlSubject.notifyObserverUserStatus(status);
			// statuses 1 to 4 mean the user may use the device
			if (status == 1 || status == 2 || status == 3 || status == 4) {
				this.parent.control.onAuthorized();
			}
		} catch (Exception e) {
			Message msg;
			(msg = new Message()).what = 8;
			this.parent.control.controlSubject
					.notifyObserverUserStatus(8);
		}

	}
}
