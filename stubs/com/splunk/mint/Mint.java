// Stand-in for the crash-report service (not served): events and exceptions go to the device log.
package com.splunk.mint;

import android.content.Context;
import android.util.Log;

public final class Mint {

	private static final String TAG = "Mint";

	private Mint() {
	}

	/**
	 * Ignores both arguments, where the real SDK starts crash reporting under that key.
	 */
	public static void initAndStartSession(Context context, String apiKey) {
		Log.i(TAG, "session started");
	}

	public static void logEvent(String event, MintLogLevel level) {
		switch (level) {
		case Error:
			Log.e(TAG, String.valueOf(event));
			break;
		case Warning:
			Log.w(TAG, String.valueOf(event));
			break;
		case Info:
			Log.i(TAG, String.valueOf(event));
			break;
		case Verbose:
			Log.v(TAG, String.valueOf(event));
			break;
		default:
			Log.d(TAG, String.valueOf(event));
			break;
		}
	}

	public static void logException(Exception e) {
		Log.e(TAG, String.valueOf(e.getMessage()), e);
	}
}
