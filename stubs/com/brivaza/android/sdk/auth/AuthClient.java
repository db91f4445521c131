// Stand-in for the maker's licence server client: no network, every check is refused.
package com.brivaza.android.sdk.auth;

import android.content.Context;

public class AuthClient {
	/**
	 * Always 5, the code the controls treat as a refused licence.
	 */
	public int verifyApi(Context context, String[] apiNames, String clientId, String clientSecret, String appKey) {
		return 5;
	}
}
