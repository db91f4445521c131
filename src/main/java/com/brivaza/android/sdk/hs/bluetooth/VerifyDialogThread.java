/*
 * The HS4S control starts this thread on status 33. It asks ApiClient for the authorization text
 * and, on success, turns this thread into a looper thread that shows the dialog. The thread ends
 * once the dialog is dismissed; on a failed request no dialog is shown.
 */
package com.brivaza.android.sdk.hs.bluetooth;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.brivaza.android.sdk.auth.ApiClient;
import com.brivaza.android.sdk.auth.AuthItem;
import com.brivaza.android.sdk.auth.AuthResult;

import java.util.ArrayList;

/**
 * Status 33: fetches the authorization terms, shows them in a dialog and keeps this thread
 * looping so the dialog listeners can run.
 */
final class VerifyDialogThread extends Thread {
	final Hs4sControl control;
	private final Context context;
	private final String account;
	private final String key;

	VerifyDialogThread(Hs4sControl control, Context context, String account, String key) {
		this.control = control;
		this.context = context;
		this.account = account;
		this.key = key;
	}

	@Override
	public final void run() {
		// Each item adds "name:\nvalue\n". For example, items A=x and B=y give "A:\nx\nB:\ny\n",
		// and the result's message plus "Authorization : \n" is put in front.
		String message = "";
		AuthResult authResult = null;
		try {
			authResult = new ApiClient(context).getAuthorization(account, key);
			ArrayList<AuthItem> items = authResult.getItems();
			for (int i = 0; items != null && i < items.size(); i++) {
				message += items.get(i).getName() + ":\n" + items.get(i).getValue() + "\n";
			}
			message = authResult.getMessage() + "Authorization : \n" + message;
		} catch (Exception e) {
			// Any exception in the request or while reading it, including a null result,
			// broadcasts user-data status 8 and returns without a dialog.
			control.userDataIntent = new Intent(Hs4sControl.MSG_HS4S_USER_DATA);
			control.userDataIntent.putExtra(Hs4sControl.MSG_HS4S_USER_DATA_EXTRA, 8);
			control.appContext.sendBroadcast(control.userDataIntent);
			return;
		}
		// The dialog is built on this worker thread, so the thread needs its own Looper to take
		// the dialog's events.
		Looper.prepare();
		final Looper looper = Looper.myLooper();
		AlertDialog dialog = new AlertDialog.Builder(context).setTitle(authResult.getTitle()).setMessage(message)
				.setPositiveButton("OK", new NoNetworkVerifier(this, context, account, key, control.token))
				.setOnCancelListener(new CancelDialogListener(this)).show();
		// Both OK and cancel dismiss the dialog. Quitting the looper here lets Looper.loop return,
		// so the thread ends either way.
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialogInterface) {
				looper.quit();
			}
		});
		// This blocks the thread until the dismiss listener quits the looper.
		Looper.loop();
	}
}
