/*
 * Handles the OK button of the authorization dialog. It fetches a token, passes it to
 * AuthStore.authorize with the device address, name, extra string and the fixed string
 * "OpenApiBP", and forwards the integer result to the control's handler as the message code.
 */
package brivaza.android.sdk.BP.bluetooth;

import android.content.DialogInterface;
import android.os.Message;

import brivaza.android.sdk.BP.auth.AuthApi;
import brivaza.android.sdk.BP.auth.AuthStore;

final class AuthResultClickListener implements DialogInterface.OnClickListener{
	private final String address;
	private final String extra;
	private final String name;
	private AuthResultThread parent;

	AuthResultClickListener(AuthResultThread paramAuthResultThread, String paramString1, String paramString2, String paramString3) {
		this.parent = paramAuthResultThread;
		this.address = paramString1;
		this.name = paramString2;
		this.extra = paramString3;
	}

	public final void onClick(DialogInterface paramDialogInterface, int paramInt) {
		int i = 0;
		AuthApi localAuthApi = new AuthApi(this.parent.control.context);
		try {
			String str = localAuthApi.getToken();
			// The value AuthStore returns is sent unchanged as message.what, so the handler sees
			// whatever code authorization produced.
			i = AuthStore.authorize(this.parent.control.context, this.address, this.name, this.extra, "OpenApiBP", str);
			Message localMessage = new Message();
			localMessage.what = i;
			this.parent.control.handler.sendMessage(localMessage);
		} catch (Exception localException) {
				Message str = new Message();
				str.what = 8;
				this.parent.control.handler.sendMessage(str);

		}
	}
}
