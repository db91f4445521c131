// Stand-in for the SDK maker's account refresh after a login (cloud, not reachable): nothing is refreshed.
package com.brivaza.android.sdk.po.bluetooth.lpcbt;

import android.content.Context;
import android.util.Log;

final class AuthorizationNetworkThread extends Thread {
	private final String accountId;

	AuthorizationNetworkThread(PO3Control control, Context context, String accountId) {
		this.accountId = accountId;
	}

	@Override
	public final void run() {
		Log.i("PO3Control", "account refresh for " + accountId + " refused: the service cannot be reached");
	}
}
