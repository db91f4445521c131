// Stand-in for the SDK maker's licence service (cloud, not reachable): every verification is refused.
package com.brivaza.android.sdk.verification;

import android.content.Context;
import android.util.Log;

import java.util.Arrays;

public class Verifier {
	/** Status the callers read as "denied" (1..4 would pass). */
	static final int DENIED = 6;

	public int verify(Context context, String[] apiNames, String challengeUserID, String challengeKey, String uid) {
		Log.i("Verifier", "licence " + Arrays.toString(apiNames) + " for " + uid + " refused: the licence service cannot be reached");
		return DENIED;
	}
}
