/*
 * Fetches the authorization terms, shows them in a dialog on this thread's own looper and, when OK
 * is pressed, authorizes on a further thread. Every outcome is posted to the control's handler as
 * a code and is followed by clearing the control's verifying state, passing true only after an
 * authorization attempt. The looper runs until the dialog is dismissed, so this thread lives as
 * long as the dialog.
 */
package com.brivaza.android.sdk.bg.bluetooth;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.Message;

import com.brivaza.android.sdk.api.ApiClient;
import com.brivaza.android.sdk.api.AuthItem;
import com.brivaza.android.sdk.api.AuthResult;
import com.brivaza.android.sdk.api.AuthService;

import java.util.ArrayList;

/**
 * Code 33: shows the authorization terms and, on OK, authorizes; the resulting code goes back to
 * the control's handler. Cancel gives 7, a failed request 8. Like bg.audio.AuthDialogThread.
 */
final class AuthRefreshThread extends Thread {
	final BG5Control control;
	private final String clientId;
	private final String clientSecret;
	private final Context context;

	AuthRefreshThread(BG5Control control, String clientId, String clientSecret, Context context) {
		this.control = control;
		this.clientId = clientId;
		this.clientSecret = clientSecret;
		this.context = context;
	}

	/**
	 * Each result goes out as a bare message whose what is the code.
	 */
	private void post(int code) {
		Message message = new Message();
		message.what = code;
		this.control.handler.sendMessage(message);
	}

	@Override
	public void run() {
		final ApiClient apiClient = new ApiClient(this.control.context);
		AuthResult authResult;
		String text = "";
		try {
			authResult = apiClient.requestAuthorization(this.clientId, this.clientSecret);
			ArrayList items = authResult.getItems();
			for (int i = 0; i < items.size(); i++) {
				AuthItem item = (AuthItem) items.get(i);
				text = text + item.getName() + ":\n" + item.getValue() + "\n";
			}
			// For items (A, 1) and (B, 2) the message becomes the description, then "Authorization
			// : \nA:\n1\nB:\n2\n".
			text = authResult.getDescription() + "Authorization : \n" + text;
		} catch (Exception e) {
			// Any failure while fetching or reading the terms posts 8 and returns before a looper
			// is prepared, so no dialog is shown.
			post(8);
			BG5Control.clearVerifying(this.control, false);
			return;
		}
		// A dialog built on a thread needs a looper there; without prepare, building it would
		// throw.
		Looper.prepare();
		final Looper looper = Looper.myLooper();
		AlertDialog alertDialog = new AlertDialog.Builder(this.context).setTitle(authResult.getTitle()).setMessage(text)
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						new Thread() {
							@Override
							public void run() {
								try {
									post(AuthService.authorize(control.context, clientId, clientSecret, control.appKey, "OpenApiBG", apiClient.getAppKey()));
								} catch (Exception e) {
									post(8);
								}
								// Runs after either outcome of the attempt, a result code or 8.
								BG5Control.clearVerifying(control, true);
							}
						}.start();
					}
				}).setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						post(7);
						BG5Control.clearVerifying(control, false);
					}
				}).show();
		// The listener is set after show; its quit ends the Looper.loop below, which lets run
		// return.
		alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialogInterface) {
				looper.quit();
			}
		});
		Looper.loop();
	}
}
