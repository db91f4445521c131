// Stand-in for the maker's authorization server client: no network, every request is refused.
package com.brivaza.android.sdk.api;

import android.content.Context;

import java.io.IOException;

public class ApiClient {
	public ApiClient(Context context) {
	}

	public AuthResult getAuthInfo(String clientId, String clientSecret) throws IOException {
		throw new IOException("authorization refused");
	}

	public AuthResult requestAuthorization(String clientId, String clientSecret) throws IOException {
		throw new IOException("authorization refused");
	}

	public String requestToken() throws IOException {
		throw new IOException("authorization refused");
	}

	public String getAppKey() throws IOException {
		throw new IOException("authorization refused");
	}
}
