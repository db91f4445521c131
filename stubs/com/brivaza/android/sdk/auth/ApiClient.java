// Stand-in for the SDK maker's cloud client (not reachable): the terms cannot be fetched.
package com.brivaza.android.sdk.auth;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import java.io.IOException;

public class ApiClient {
	private final Context context;

	public ApiClient(Context context) {
		this.context = context;
	}

	public AuthResult getAuthorization(String appId, String appSecret) throws IOException {
		throw new IOException("the authorization service cannot be reached");
	}

	/** What the service is told of this phone. */
	public String getClientInfo() {
		return Build.MANUFACTURER + " " + Build.MODEL + " Android " + Build.VERSION.RELEASE;
	}

	/** This phone's key, the one the service would bind the authorization to. */
	public String getDeviceKey() {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}
}
