// Stand-in for the SDK maker's licence check (cloud, not reachable): every device is refused.
package com.brivaza.android.sdk.auth;

import android.content.Context;
import android.util.Log;

import java.util.Arrays;

public class Authenticator {
	public int authenticate(Context context, String[] apiNames, String deviceClass, String httpToken, String userKey) {
		Log.i("Authenticator", "licence " + Arrays.toString(apiNames) + " for " + userKey + " refused: the service cannot be reached");
		return AuthService.DENIED;
	}
}
