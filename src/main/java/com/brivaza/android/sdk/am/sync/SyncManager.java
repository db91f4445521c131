/*
 * Reads the AM rows stored for one account and hands them to an upload task run on a shared timer.
 * The constructor fixes the account and reads the stored token and api name once, so later changes
 * to those preferences are not seen by this instance. Each getter opens its own DbHelper and
 * returns a new list.
 */
package com.brivaza.android.sdk.am.sync;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.DatabaseUtils;

import java.util.ArrayList;
import java.util.Timer;

/**
 * Uploads one account's AM data kept on the phone: sync() runs an UploadTask, which reads the
 * rows through the getters below.
 */
public class SyncManager {
	/**
	 * One daemon Timer is shared by all instances, so uploads run one after another on its thread
	 * and never keep the process alive.
	 */
	private static final Timer timer = new Timer(true);

	Context context;
	boolean debug = false;
	String iHealthId;
	String userParam;
	String extraParams;

	public SyncManager(Context context, String iHealthId) {
		this.context = context;
		this.iHealthId = iHealthId;
		// the credentials the SDK keeps for its uploads
		SharedPreferences sharedPreferences = context.getSharedPreferences("brivaza.sdk.author", 0);
		// A missing key gives an empty string, not null.
		this.userParam = sharedPreferences.getString("accessToken", "");
		this.extraParams = sharedPreferences.getString("apiName", "");
	}

	public void sync() {
		// Delay 0 queues the task at once; it runs on the timer's thread, not on the caller's.
		timer.schedule(new UploadTask(this), 0);
	}

	ArrayList getActivityData() {
		return load("TB_AM_Activity");
	}

	ArrayList getActivityReportData() {
		return load("TB_AM_ActivityReport");
	}

	ArrayList getSleepData() {
		return load("TB_AM_Sleep");
	}

	ArrayList getSleepReportData() {
		return load("TB_AM_SleepReport");
	}

	ArrayList getActivitySummaryData() {
		return load("TB_AM_ActivitySummary");
	}

	private ArrayList<ContentValues> load(String table) {
		ArrayList<ContentValues> rows = new ArrayList<ContentValues>();
		DbHelper helper = new DbHelper(context);
		// Rows are matched on iHealthID alone; an account with no rows gives an empty list.
		Cursor cursor = helper.getReadableDatabase().query(table, null, "iHealthID=?", new String[] {iHealthId}, null, null, null);
		while (cursor.moveToNext()) {
			ContentValues row = new ContentValues();
			DatabaseUtils.cursorRowToContentValues(cursor, row);
			rows.add(row);
		}
		cursor.close();
		helper.close();
		return rows;
	}
}
