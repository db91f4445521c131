// Stand-in for the maker's licence server client: no network, every authorization is refused.
package com.brivaza.android.sdk.auth;

import android.content.Context;

public class ApiAuthorizer {
	/**
	 * Always 5, the code the controls treat as a refused licence.
	 */
	public int authorize(Context context, String[] apiNames, String clientId, String clientSecret, String userId) {
		return 5;
	}
}
