// Stand-in for the maker's authorization server: no network, every authorization is refused.
package com.brivaza.android.sdk.api;

import android.content.Context;

public class AuthService {
	/**
	 * Always 5, the code the controls treat as a refused licence.
	 */
	public static int authorize(Context context, String clientId, String clientSecret, String userKey, String apiName, String appKey) {
		return 5;
	}
}
