/*
 * This is the HS3 path for status 33. One ApiClient fetches the terms and later gives the device
 * key. The dialog runs on this thread's own looper, and OK hands the authentication to a further
 * thread. Every outcome reports a status to hs3Subject and then calls clearVerifying.
 */
package com.brivaza.android.sdk.hs.bluetooth;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;

import com.brivaza.android.sdk.auth.ApiClient;
import com.brivaza.android.sdk.auth.AuthItem;
import com.brivaza.android.sdk.auth.AuthResult;
import com.brivaza.android.sdk.auth.AuthService;

import java.util.ArrayList;

/**
 * Status 33: shows the authorization terms; OK asks for the authorization again on a new thread,
 * a cancel reports status 7.
 */
final class VerifyRetryThread extends Thread {
	final HS3Control control;
	private final Context context;
	private final String challengeUserID;
	private final String challengeKey;

	VerifyRetryThread(HS3Control control, Context context, String challengeUserID, String challengeKey) {
		this.control = control;
		this.context = context;
		this.challengeUserID = challengeUserID;
		this.challengeKey = challengeKey;
	}

	@Override
	public final void run() {
		String message = "";
		AuthResult authResult = null;
		// The ApiClient is final because the worker started from OK reuses it for getDeviceKey.
		final ApiClient apiClient = new ApiClient(context);
		try {
			authResult = apiClient.getAuthorization(challengeUserID, challengeKey);
			ArrayList<AuthItem> items = authResult.getItems();
			for (int i = 0; items != null && i < items.size(); i++) {
				// The message is built the same way as in VerifyDialogThread: "name:\nvalue\n" per
				// item, after the result's message and the "Authorization : \n" header.
				message += items.get(i).getName() + ":\n" + items.get(i).getValue() + "\n";
			}
			message = authResult.getMessage() + "Authorization : \n" + message;
		} catch (Exception e) {
			// A failed or unreadable request reports status 8 and ends the verification without a
			// dialog.
			control.hs3Subject.notifyObserverUserStatus(8);
			HS3Control.clearVerifying(control, false);
			return;
		}
		// A dialog built off the main thread needs a Looper on this thread to receive its clicks.
		Looper.prepare();
		final Looper looper = Looper.myLooper();
		AlertDialog alertDialog = new AlertDialog.Builder(context).setTitle(authResult.getTitle()).setMessage(message)
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The authentication runs on its own thread, away from the looper thread
						// that delivers the dialog callbacks. That looper quits as soon as the
						// dialog is dismissed.
						new Thread() {
							@Override
							public void run() {
								try {
									int re = AuthService.authenticate(context, challengeUserID, challengeKey,
											control.userId, "OpenApiWeight", apiClient.getDeviceKey());
									// Only results 1 to 4 mark the control verified. Any result is
									// still reported: re = 5, for example, is passed on without
									// marking.
									if (re >= 1 && re <= 4) {
										HS3Control.markVerified(control, true);
									}
									control.hs3Subject.notifyObserverUserStatus(re);
								} catch (Exception e) {
									// An exception during authentication is reported as status 8.
									control.hs3Subject.notifyObserverUserStatus(8);
								}
								// This is reached on both the success path and the exception path,
								// so the verification is always ended once the worker finishes.
								HS3Control.clearVerifying(control, false);
							}
						}.start();
					}
				}).setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						// Cancelling reports status 7 and never calls the server.
						control.hs3Subject.notifyObserverUserStatus(7);
						HS3Control.clearVerifying(control, false);
					}
				}).show();
		alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialogInterface) {
				// Quitting lets Looper.loop return, so this thread ends on dismiss while an
				// authentication worker may still be running.
				looper.quit();
			}
		});
		Looper.loop();
	}
}
