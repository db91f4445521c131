/*
 * Finishes a dialog-confirmed login off the UI thread. It fetches a request id, calls confirmLogin
 * with the captured credentials and token, and passes the result to IdentifyResultThread. For
 * results 1 to 4 it marks the control identified and sets the device clock, and when no sync time
 * is stored it starts IdentifySyncDateThread. It then clears the connecting flag, which closes the
 * attempt begun in ConnectRunnable.
 */
package com.brivaza.android.sdk.po.bluetooth.lpcbt;

import android.content.Context;

import com.brivaza.android.sdk.po.auth.AuthorizationClient;
import com.brivaza.android.sdk.po.auth.LoginService;

final class IdentifyThread extends Thread {
	final AuthorizationConfirmListener confirmListener;
	private final Context context;
	private final String account;
	private final String password;
	private final String token;

	IdentifyThread(AuthorizationConfirmListener confirmListener, Context context, String account,
			String password, String token) {
		this.confirmListener = confirmListener;
		this.context = context;
		this.account = account;
		this.password = password;
		this.token = token;
	}

	@Override
	public final void run() {
		AuthorizationClient client = new AuthorizationClient(context);
		try {
			String rid = client.getRequestId();
			int login = LoginService.confirmLogin(context, account, password, token, "OpenApiSpO2", rid);
			// Started for every result, before the control state below changes, so it may run
			// before or after identified is set.
			new IdentifyResultThread(this, login).start();
			if(login == 1 || login == 2 || login ==3 || login == 4) {
				confirmListener.dialogThread.control.identified = true;  
				confirmListener.dialogThread.control.syncCurrentTime();
				
				if(PO3Control.getLastSyncTime(confirmListener.dialogThread.control.context, 
						confirmListener.dialogThread.control.getDevice().getAddress().replaceAll(":", "")).equals("")){
					new IdentifySyncDateThread(this).start();
				}
				
			}
			// Reached when confirmLogin returns. An exception clears the flag in the catch and
			// reports status 8.
			confirmListener.dialogThread.control.connecting = false;
		} catch (Exception e) {
			confirmListener.dialogThread.control.connecting = false;
			confirmListener.dialogThread.control.observer.msgUserStatus(8);
		}
	}
}
