// Stand-in for the upload of the scales' results to the SDK maker's cloud (not reachable): refused, the rows stay.
package com.brivaza.android.sdk.hs.communication;

import android.content.Context;
import android.database.DatabaseUtils;
import android.util.Log;

import com.brivaza.android.sdk.hs.data.HSDataBase;

public class CommunicationThread extends Thread {
	private final Context context;
	private final String userId;

	public CommunicationThread(Context context, String userId) {
		this.context = context;
		this.userId = userId;
	}

	public void communicate() {
		start();
	}

	@Override
	public void run() {
		HSDataBase db = new HSDataBase(context);
		long kept = DatabaseUtils.queryNumEntries(db.database, "TB_HSResult", "UserId = ?",
				new String[] { String.valueOf(userId) });
		db.close();
		Log.i("CommunicationThread", "upload refused, " + kept + " results of " + userId + " kept in TB_HSResult");
	}
}
