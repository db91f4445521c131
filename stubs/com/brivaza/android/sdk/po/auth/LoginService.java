// Stand-in for the SDK maker's login service (cloud, not reachable): every login is refused.
package com.brivaza.android.sdk.po.auth;

import android.content.Context;
import android.util.Log;

public class LoginService {
	/** Status the callers read as "denied" (1..4 would pass). */
	static final int DENIED = 6;

	public int login(Context context, String deviceCode, String account, String password, String accountId) {
		Log.i("LoginService", "login " + deviceCode + " for " + account + " refused: the service cannot be reached");
		return DENIED;
	}

	public static int confirmLogin(Context context, String account, String password, String token, String deviceCode, String requestId) {
		Log.i("LoginService", "confirmation " + deviceCode + " for " + account + " refused: the service cannot be reached");
		return DENIED;
	}
}
