// Stand-in for the SDK maker's account refresh (cloud, not reachable): the refresh is refused.
package com.brivaza.android.sdk.account;

import android.content.Context;
import android.util.Log;

public class AccountTask {
	private final String userId;

	public AccountTask(Context context, String userId) {
		this.userId = userId;
	}

	public void execute() {
		Log.i("AccountTask", "account refresh for " + userId + " refused: the service cannot be reached");
	}
}
