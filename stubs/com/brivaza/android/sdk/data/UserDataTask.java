// Stand-in for the SDK maker's user-data service (cloud, not reachable): nothing is sent.
package com.brivaza.android.sdk.data;

import android.content.Context;
import android.util.Log;

public class UserDataTask {
	private final Context context;
	private final String userKey;

	public UserDataTask(Context context, String userKey) {
		this.context = context;
		this.userKey = userKey;
	}

	public void execute() {
		Log.i("UserDataTask", "user data of " + userKey + " not sent: the service cannot be reached");
	}
}
