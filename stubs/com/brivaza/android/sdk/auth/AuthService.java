// Stand-in for the SDK maker's authorization service (cloud, not reachable): every request is refused.
package com.brivaza.android.sdk.auth;

import android.content.Context;
import android.util.Log;

import java.util.Arrays;

public class AuthService {
	/** Status the callers read as "denied" (1..4 would pass). */
	static final int DENIED = 6;

	public int authorize(Context context, String[] apiNames, String account, String key, String token) {
		Log.i("AuthService", "authorization " + Arrays.toString(apiNames) + " for " + account + " refused: the service cannot be reached");
		return DENIED;
	}

	public static int authorize(Context context, String appId, String appSecret, String openId, String apiName, String clientInfo) {
		Log.i("AuthService", "authorization " + apiName + " for " + openId + " refused: the service cannot be reached");
		return DENIED;
	}

	public static int authenticate(Context context, String accountId, String key, String token, String apiName, String deviceKey) {
		Log.i("AuthService", "authentication " + apiName + " for " + accountId + " refused: the service cannot be reached");
		return DENIED;
	}
}
