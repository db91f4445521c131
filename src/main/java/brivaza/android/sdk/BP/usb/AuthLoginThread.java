/*
 * Logs in on a background thread using the client id, client secret and email kept in shared
 * preferences. When the result carries code "100" and an access token, it saves the returned
 * access token, refresh token and expiry through AuthStore.
 */
package brivaza.android.sdk.BP.usb;

import android.content.Context;

import brivaza.android.sdk.BP.cloud.AuthClient;
import brivaza.android.sdk.BP.cloud.AuthResult;
import brivaza.android.sdk.BP.cloud.AuthStore;
import brivaza.android.sdk.BP.cloud.ServerConfig;

final class AuthLoginThread extends Thread {
	private final Context context;
	private final String prefix;

	AuthLoginThread(USBControlForBP control, Context context, String prefix) {
		super();
		this.context = context;
		this.prefix = prefix;
	}

	@Override
	public final void run() {
		// Every read uses the same preference file, the prefix followed by "userinfo", so
		// different prefixes keep separate stored accounts; a missing key reads as an empty
		// string.
		String email = context
				.getSharedPreferences(String.valueOf(this.prefix) + "userinfo", 0)
				.getString("email", "");
		if ("".equals(context.getSharedPreferences(
				String.valueOf(this.prefix) + "userinfo", 0).getString("Host", ""))) {
			String host = ServerConfig.defaultHost;
		}

		String client_id = context
				.getSharedPreferences(String.valueOf(this.prefix) + "userinfo", 0)
				.getString("client_id", "");
		String client_secret = context
				.getSharedPreferences(String.valueOf(this.prefix) + "userinfo", 0)
				.getString("client_secret", "");
		AuthClient client = new AuthClient(this.context);
		AuthResult result = new AuthResult();

		// A thrown login is only printed, and result stays the AuthResult constructed above, so
		// saving depends on what that object reports.
		try {
			result = client.login(client_id, client_secret, email);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// "100" marks a successful login; keep the returned values
		if ("100".equals(result.getResultCode()) && result.getAccessToken() != null) {
			// Reached only when the check passes, so a failed attempt leaves whatever AuthStore
			// already held untouched.
			AuthStore.saveUserInfo(this.context, null,
					result.getAccessToken(), null, result.getRefreshToken(), result.getExpiry(),
					null, null);
		}

	}
}
