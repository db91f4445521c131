// Stand-in for the SDK maker's authorization client (cloud, not reachable): every request fails.
package com.brivaza.android.sdk.po.auth;

import android.content.Context;

import java.io.IOException;

public class AuthorizationClient {

	public AuthorizationClient(Context context) {
	}

	public AuthorizationInfo requestAuthorization(String account, String password) throws IOException {
		throw new IOException("authorization service refused the request");
	}

	public String getRequestId() throws IOException {
		throw new IOException("authorization service refused the request");
	}
}
