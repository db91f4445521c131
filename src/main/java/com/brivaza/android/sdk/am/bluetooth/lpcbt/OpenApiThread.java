/*
 * Runs AuthService.authorize with the app credentials and openId off the UI thread, and passes the
 * returned flag to a new StatusNotifyThread. For flags 1 to 3 it marks the holder's AM3Control as
 * identified and syncs its time. An exception reports status 8 to the observer instead.
 */
package com.brivaza.android.sdk.am.bluetooth.lpcbt;

import android.content.Context;

import com.brivaza.android.sdk.auth.ApiClient;
import com.brivaza.android.sdk.auth.AuthService;

/**
 * @Description 开放接口线程
 */
final class OpenApiThread extends Thread {

	final AuthTaskHolder holder;

	private final Context context;

	private final String appId;

	private final String appSecret;

	private final String openId;

	OpenApiThread(final AuthTaskHolder holder, final Context context,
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
			final int flag = AuthService.authorize(this.context, this.appId,
					this.appSecret, this.openId, "OpenApiActivity", apiClient.getClientInfo());

			// The status thread starts before the flag is checked, so it runs for every returned
			// flag, alongside the steps below.
			new StatusNotifyThread(this, flag).start();

			// Only flags 1 to 3 count as authorized; setIdentifying with false still runs for any
			// flag, but not after an exception.
			if (flag == 1 || flag == 2 || flag == 3) {
				AM3Control.setIdentified(this.holder.request.control, true);
				this.holder.request.control.syncTime();
			}
			AM3Control.setIdentifying(this.holder.request.control, false);

		} catch (Exception ex) {
			this.holder.request.control.observer.msgUserStatus_AM3(8);
		}
	}
}
