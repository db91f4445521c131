/*
 * Fetches the account's authorization terms on a worker thread and, if that works, shows them in
 * an alert dialog driven by this thread's own Looper. The message is built from the response's
 * items before any UI exists. Any failure instead clears the control's connecting flag and reports
 * status 8. OK passes the credentials and the token captured at start to
 * AuthorizationConfirmListener, and cancel goes to DialogCancelListener. Dismissing the dialog
 * quits the Looper, which ends the thread.
 */
package com.brivaza.android.sdk.po.bluetooth.lpcbt;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;

import com.brivaza.android.sdk.po.auth.AuthorizationClient;
import com.brivaza.android.sdk.po.auth.AuthorizationInfo;
import com.brivaza.android.sdk.po.auth.AuthorizationItem;

import java.util.ArrayList;

final class AuthorizationDialogThread extends Thread {
	final PO3Control control;
	private final Context context;
	private final String account;
	private final String password;

	AuthorizationDialogThread(PO3Control control, Context context, String account, String password) {
		this.control = control;
		this.context = context;
		this.account = account;
		this.password = password;
	}

	@Override
	public final void run() {

		// Read once when the thread starts, so a later change to accountId does not reach the
		// confirm step.
		String token = control.accountId;
		AuthorizationClient client = new AuthorizationClient(context);
		AuthorizationInfo app = null;
		String message = "";
		try {
			app = client.requestAuthorization(account, password);
			ArrayList<AuthorizationItem> authoList = app.getAuthorizations(); 
			if(authoList.size() > 0 && authoList != null) {
				for(int i = 0; i < authoList.size(); i++) {
					AuthorizationItem authorization = authoList.get(i);
					// Each item adds two lines: its name followed by a colon, then its detail.
					message += authorization.getName() + ":\n" +authorization.getDetail() +"\n";
				}
			}
			message = app.getDescription() + "Authorization : \n"+ message;
		} catch (Exception e) {
			// Any failure, including a null response, clears the flag, reports status 8 and shows
			// no dialog.
			control.connecting = false;
			control.observer.msgUserStatus(8);
			return;
		}
		// A worker thread has no Looper, and the dialog needs one to deliver its callbacks. loop()
		// below blocks until the dismiss listener quits it.
		Looper.prepare();
		final Looper looper = Looper.myLooper();
		AlertDialog dialog = new AlertDialog.Builder(context).setTitle(app.getTitle())
		.setMessage(message)
		.setPositiveButton("OK", new AuthorizationConfirmListener(this, context, account, password, token))
		.setOnCancelListener(new DialogCancelListener(this))
		.show();
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialogInterface) {
				looper.quit();
			}
		});
		Looper.loop();
	}
}
