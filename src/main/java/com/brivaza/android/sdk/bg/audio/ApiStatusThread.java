package com.brivaza.android.sdk.bg.audio;

import android.content.Context;

/**
 * Code 2 (first authorization): records the user's api key next to the IsIdentifed flag.
 */
final class ApiStatusThread extends Thread {
	final BG1Control control;
	private final String apiKey;

	ApiStatusThread(BG1Control control, String apiKey) {
		this.control = control;
		this.apiKey = apiKey;
	}

	@Override
	public void run() {
		this.control.context.getSharedPreferences("noNetWorkTime", Context.MODE_PRIVATE).edit().putString("apiKey", this.apiKey).commit();
	}
}
