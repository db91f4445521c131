/*
 * Reports a cancelled authorization dialog by sending message code 7 to the handler of the
 * BPControl that owns the AuthResultThread.
 */
package brivaza.android.sdk.BP.bluetooth;

import android.content.DialogInterface;
import android.os.Message;

final class AuthResultCancelListener implements DialogInterface.OnCancelListener{
	private AuthResultThread parent;

	AuthResultCancelListener(AuthResultThread paramAuthResultThread) {
		this.parent = paramAuthResultThread;
	}

	public final void onCancel(DialogInterface paramDialogInterface) {
		Message localMessage = new Message();
		localMessage.what = 7;
		this.parent.control.handler.sendMessage(localMessage);
	}
}
