// Stand-in for the SDK maker's upload answer ("100" = stored); the refusing UploadClient never makes one.
package com.brivaza.android.sdk.po.storage;

public class UploadResult {
	private String resultCode;

	public String getResultCode() {
		return resultCode;
	}
}
