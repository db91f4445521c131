/*
 * Reads the device's Settings.Secure.ANDROID_ID through the given context's content resolver each
 * time it is called.
 */
package com.brivaza.android.sdk.bg.audio;

import android.content.Context;
import android.provider.Settings;

final class AndroidIdHelper {
	private final Context context;

	AndroidIdHelper(Context context) {
		this.context = context;
	}

	String getAndroidId() {
		return Settings.Secure.getString(this.context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}
}
