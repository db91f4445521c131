/*
 * Worker thread that asks the server which authorizations an account holds, builds a text listing
 * each item's name and description, and shows it in an AlertDialog on its own looper. The OK
 * button passes the account, password and the control's token to AuthConfirmListener, and
 * cancelling goes to AuthCancelListener. Both listeners report back through the shared control
 * field. If the query itself throws, status 8 is reported and no dialog appears.
 */
package brivaza.android.sdk.BP.usb;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.Message;

import java.util.ArrayList;

import brivaza.android.sdk.BP.cloud.AuthApi;
import brivaza.android.sdk.BP.cloud.AuthItem;
import brivaza.android.sdk.BP.cloud.AuthResult2;

final class AuthShowThread extends Thread {
	USBControlForBP control;
	private final Context context;
	private final String account;
	private final String password;

	AuthShowThread(USBControlForBP control, Context context, String account,
			String password) {
		super();
		this.control = control;
		this.context = context;
		this.account = account;
		this.password = password;
	}

	@Override
	public final void run() {
		// The token is read once here, so a later change on the control does not reach this
		// dialog's OK handler.
		String token = control.token;

		AuthApi api = new AuthApi(this.context);
		AuthResult2 authResult = null;
		String message = "";

		try {
			authResult = api.queryAuthorization(this.account, this.password);
			ArrayList items;
			if ((items = authResult.getItems()).size() > 0 && items != null) {
				message = "";

				for (int i = 0; i < items.size(); ++i) {
					AuthItem item;
					// Each item appends "name:\ndescription\n"; two items A/x and B/y give
					// "A:\nx\nB:\ny\n".
					message = String.valueOf(message
							+ (item = (AuthItem) items.get(i)).getName()
							+ ":\n" + item.getDescription()) + "\n";
				}
			}

			// The server message comes first, then the header, then the list; with no items the
			// list part is empty.
			message = String.valueOf(authResult.getMessage()) + "Authorization : \n"
					+ message;
		} catch (Exception e) {
			Message msg;
			(msg = new Message()).what = 8;
			this.control.controlSubject
					.notifyObserverUserStatus(8);
		}

		// Without a result there is nothing to show; the failure was already reported.
		if (authResult == null) {
			return;
		}

		// the dialog needs a looper on this worker thread
		Looper.prepare();
		final Looper looper = Looper.myLooper();

		AlertDialog.Builder dialog = new AlertDialog.Builder(this.context)
		.setTitle(authResult.getTitle())
		.setMessage(message)
		.setPositiveButton(
				"OK",
				new AuthConfirmListener(this, 
						this.context, this.account, this.password, token))
				.setOnCancelListener(new AuthCancelListener(this));

		AlertDialog alertDialog = dialog.show();
		alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialogInterface) {
				looper.quit();
			}
		});
		// Blocks this thread while it processes dialog events until onDismiss quits the looper, so
		// run ends only after the dialog closes by OK or cancel.
		Looper.loop();
	}
}
