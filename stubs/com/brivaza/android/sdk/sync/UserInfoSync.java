// Stand-in for the SDK maker's user-info service (cloud, not reachable): nothing is fetched.
package com.brivaza.android.sdk.sync;

import android.content.Context;
import android.util.Log;

public class UserInfoSync {
	private final Context context;
	private final String account;

	public UserInfoSync(Context context, String account) {
		this.context = context;
		this.account = account;
	}

	public void sync() {
		Log.i("UserInfoSync", "user info of " + account + " not synced: the service cannot be reached");
	}
}
