// Stand-in for the maker's upload server client: no network, the server refuses every upload.
package com.brivaza.android.sdk.bg.data;

import android.content.Context;

public class ResultUploader {
	public ResultUploader(Context context, String userKey) {
	}

	/**
	 * The refused upload sends nothing and leaves the user's rows in TB_BGResult.
	 */
	public void upload() {
	}
}
