/*
 * Authenticates the account on its own thread with the device key from ApiClient and broadcasts
 * the integer result as the MSG_HS4S_USER_DATA extra through the Hs4sControl reached by
 * owner.verifier.control.
 */
package com.brivaza.android.sdk.hs.bluetooth;

import android.content.Context;
import android.content.Intent;

import com.brivaza.android.sdk.auth.ApiClient;
import com.brivaza.android.sdk.auth.AuthService;

final class VerifyThread extends Thread {
	VerifyThread(NoNetworkVerifier owner, Context c, String aid, String k,
			String t) {
		this.owner = owner;
		appContext = c;
		accountId = aid;
		accountKey = k;
		token = t;
	}

	@Override
	public final void run() {
		ApiClient d = new ApiClient(appContext);

		try {
			String deviceKey = d.getDeviceKey();
			int re = AuthService.authenticate(appContext, accountId,
					accountKey, token, "OpenApiWeight", deviceKey);

			owner.verifier.control.userDataIntent = new Intent(
					Hs4sControl.MSG_HS4S_USER_DATA);
			owner.verifier.control.userDataIntent.putExtra(
					Hs4sControl.MSG_HS4S_USER_DATA_EXTRA, re);
			owner.verifier.control.appContext.sendBroadcast(owner.verifier.control.userDataIntent);

			// Every code is broadcast first; only 1 to 4 mark the control identified, and
			// verifying is cleared afterwards in either case.
			switch (re) {
			case 1:
			case 2:
			case 3:
			case 4:
				owner.verifier.control.identified = true;
				break;
			default:
				break;
			}
			owner.verifier.control.verifying = false;
		} catch (Exception e) {
			// Any exception, including one from getDeviceKey, broadcasts 8 and skips the
			// identified and verifying updates.
			owner.verifier.control.userDataIntent = new Intent(
					Hs4sControl.MSG_HS4S_USER_DATA);
			owner.verifier.control.userDataIntent.putExtra(
					Hs4sControl.MSG_HS4S_USER_DATA_EXTRA, 8);
			owner.verifier.control.appContext.sendBroadcast(owner.verifier.control.userDataIntent);
		}

	}

	private final Context appContext;
	private final String accountId;
	private final String accountKey;
	private final String token;
	final NoNetworkVerifier owner;
}
