/*
 * Calls AuthService.authorize with the app credentials and openId off the UI thread. It marks the
 * holder's AM3SControl as identified for flags 1 to 4 and clears identifying for any returned
 * flag. An exception reports status 8 instead and leaves identifying unchanged.
 */
package com.brivaza.android.sdk.am.bluetooth.lpcbt;

import android.content.Context;

import com.brivaza.android.sdk.auth.ApiClient;
import com.brivaza.android.sdk.auth.AuthService;

/**
 * @Description 开放接口线程
 */
final class SOpenApiThread extends Thread {

	final DataQueryService holder;

	private final Context context;

	private final String appId;

	private final String appSecret;

	private final String openId;

	SOpenApiThread(final DataQueryService holder, final Context context,
			final String appId, final String appSecret, final String openId) {
		this.holder = holder;
		this.context = context;
		this.appId = appId;
		this.appSecret = appSecret;
		this.openId = openId;
	}

	@Override
	public final void run() {
		ApiClient apiClient = new ApiClient(this.context);
		try {
			int flag = AuthService.authorize(this.context, this.appId, this.appSecret,
					this.openId, "OpenApiActivity", apiClient.getClientInfo());
			// Flag 4 counts as authorized here as well as 1 to 3, and no status thread is started
			// for the flag.
			if (flag == 1 || flag == 2 || flag == 3 || flag == 4) {
				this.holder.request.control.identified = true;
			}
			this.holder.request.control.identifying = false;
		} catch (Exception e) {
			this.holder.request.control.observer.msgUserStatus_AM3s(8);
		}
	}
}
