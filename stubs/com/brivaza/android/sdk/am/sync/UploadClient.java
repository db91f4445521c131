// Stand-in for the SDK maker's AM cloud service (not reachable): every upload and user check is refused.
package com.brivaza.android.sdk.am.sync;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;

public class UploadClient {
	private final Context context;

	public UploadClient(Context context) {
		this.context = context;
	}

	public boolean checkUser(String token, String mac) {
		Log.i("UploadClient", "user check for " + mac + " refused: the service cannot be reached");
		return false;
	}

	public UploadResult uploadActivity(String iHealthId, String userParam, ArrayList rows, String extraParams) throws IOException {
		return refuse("activity", rows);
	}

	public UploadResult uploadActivityReport(String iHealthId, String userParam, ArrayList rows, String extraParams) throws IOException {
		return refuse("activity report", rows);
	}

	public UploadResult uploadSleep(String iHealthId, String userParam, ArrayList rows, String extraParams) throws IOException {
		return refuse("sleep", rows);
	}

	public UploadResult uploadSleepReport(String iHealthId, String userParam, ArrayList rows, String extraParams) throws IOException {
		return refuse("sleep report", rows);
	}

	public UploadResult uploadActivitySummary(String iHealthId, String userParam, ArrayList rows, String extraParams) throws IOException {
		return refuse("activity summary", rows);
	}

	private UploadResult refuse(String kind, ArrayList rows) throws IOException {
		throw new IOException(kind + " upload of " + rows.size() + " rows refused: the service cannot be reached");
	}
}
