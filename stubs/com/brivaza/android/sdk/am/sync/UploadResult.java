// Stand-in for the answer of the SDK maker's AM upload service (never received here).
package com.brivaza.android.sdk.am.sync;

public class UploadResult {
	private final String resultCode;

	public UploadResult(String resultCode) {
		this.resultCode = resultCode;
	}

	public String getResultCode() {
		return resultCode;
	}
}
