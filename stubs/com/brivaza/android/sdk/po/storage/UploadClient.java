// Stand-in for the SDK maker's oximetry upload client: the service cannot be reached, so every upload is refused.
package com.brivaza.android.sdk.po.storage;

import android.content.Context;

import java.io.IOException;
import java.util.ArrayList;

public class UploadClient {

	public UploadClient(Context context) {
	}

	public UploadResult upload(String userId, String uploadKey, ArrayList<PoRecord> records, String uploadOption) throws IOException {
		throw new IOException("upload service refused the request");
	}
}
