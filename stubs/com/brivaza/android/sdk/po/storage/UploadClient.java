// Stand-in for the SDK maker's oximetry cloud client: the service cannot be reached, so every upload and device registration is refused.
package com.brivaza.android.sdk.po.storage;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;

public class UploadClient {

	public UploadClient(Context context) {
	}

	public boolean registerDevice(String mac) {
		Log.i("UploadClient", "registration of " + mac + " refused: the service cannot be reached");
		return false;
	}

	public UploadResult upload(String userId, String uploadKey, ArrayList<PoRecord> records, String uploadOption) throws IOException {
		throw new IOException("upload service refused the request");
	}
}
