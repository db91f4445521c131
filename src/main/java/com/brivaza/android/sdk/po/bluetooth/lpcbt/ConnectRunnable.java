/*
 * Runs the login step of a connection on a worker thread and routes the returned status into the
 * control's state, the preferences and the observer. The connecting flag keeps attempts from
 * overlapping: it is set here, this method never clears it, and the dialog path and its follow-ups
 * do. Statuses 1 to 4 mark the control identified, send the phone clock to the device and report
 * the status. Statuses 1 to 3 also store a flag for the device code in the noNetWorkTime
 * preferences, and status 2 starts AuthorizationNetworkThread. Statuses 5 to 8 only reach the
 * observer, and status 33 opens the authorization dialog.
 */
package com.brivaza.android.sdk.po.bluetooth.lpcbt;

import android.content.Context;
import android.content.SharedPreferences;

import com.brivaza.android.sdk.po.auth.LoginService;

final class ConnectRunnable implements Runnable {
	final PO3Control control;
	private final String account;
	private final String password;

	ConnectRunnable(PO3Control control, String account, String password) {
		this.control = control;
		this.account = account;
		this.password = password;
	}

	@Override
	public final void run() {
		// Returns at once while another attempt holds the flag. The check and the set are two
		// separate steps.
		if(control.connecting) return;
		control.connecting = true;
		String deviceCode = "OpenApiSpO2";
		int status = new LoginService().login(control.context, deviceCode, account, password, control.accountId);
		SharedPreferences noNetWorkTimeSharePreference;
		SharedPreferences.Editor authorizationSharePreference;
		// Any status not listed falls through with no callback and no state change beyond the flag
		// set above.
		switch (status) {
		case 1:
			noNetWorkTimeSharePreference = control.context.getSharedPreferences("noNetWorkTime", Context.MODE_PRIVATE);
			authorizationSharePreference = noNetWorkTimeSharePreference.edit();
			authorizationSharePreference.putBoolean("IsIdentifed"+deviceCode, true);
			authorizationSharePreference.commit();
			control.identified = true;
			control.syncCurrentTime();
			control.observer.msgUserStatus(1);
			// The stored sync time is keyed by the MAC address without colons. When none is
			// stored, a thread registers the device and records one.
			if(PO3Control.getLastSyncTime(control.context, control.getDevice().getAddress().replaceAll(":", "")).equals("")){
				new SyncDateSaveThreadOne(control).start();
			}
			break;
		case 2:
			noNetWorkTimeSharePreference = control.context.getSharedPreferences("noNetWorkTime", Context.MODE_PRIVATE);
			authorizationSharePreference = noNetWorkTimeSharePreference.edit();
			authorizationSharePreference.putBoolean("IsIdentifed"+deviceCode, true);
			authorizationSharePreference.commit();
			// Started before identified is set, so it runs alongside the steps below.
			new AuthorizationNetworkThread(control, control.context, control.accountId).start();
			control.identified = true;
			control.syncCurrentTime();
			control.observer.msgUserStatus(2);
			if(PO3Control.getLastSyncTime(control.context, control.getDevice().getAddress().replaceAll(":", "")).equals("")){
				new SyncDateSaveThreadTwo(control).start();
			}
			
			break;
		case 3:
			noNetWorkTimeSharePreference = control.context.getSharedPreferences("noNetWorkTime", Context.MODE_PRIVATE);
			authorizationSharePreference = noNetWorkTimeSharePreference.edit();
			authorizationSharePreference.putBoolean("IsIdentifed"+deviceCode, true);
			authorizationSharePreference.commit();
			control.identified = true;
			control.syncCurrentTime();
			control.observer.msgUserStatus(3);
			if(PO3Control.getLastSyncTime(control.context, control.getDevice().getAddress().replaceAll(":", "")).equals("")){
				new SyncDateSaveThreadThree(control).start();
			}
			
			break;
		// Unlike statuses 1 to 3, this case leaves the noNetWorkTime flag untouched.
		case 4:
			control.identified = true;
			control.syncCurrentTime();
			control.observer.msgUserStatus(4);
			if(PO3Control.getLastSyncTime(control.context, control.getDevice().getAddress().replaceAll(":", "")).equals("")){
				new SyncDateSaveThreadFour(control).start();
			}
			break;
		case 5:
			control.observer.msgUserStatus(5);
			break;
		case 6:
			control.observer.msgUserStatus(6);
			break;
		case 7:
			control.observer.msgUserStatus(7);
			break;
		case 8:
			control.observer.msgUserStatus(8);
			break;
		case 33:
			// The dialog thread is handed the credentials again because the confirm step needs
			// them for a second login call.
			new AuthorizationDialogThread(control, control.context, account, password).start();
			break;

		}
	}
}
