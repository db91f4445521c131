package com.brivaza.android.sdk.am.sync;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.brivaza.android.sdk.am.db.ActivitySummary;

import java.util.ArrayList;

/**
 * Helper for the "androidAM.sdkDB" file at schema version 1: the AM data kept on the phone until
 * it is uploaded. Every table has the owner's iHealthID.
 */
public final class DbHelper extends SQLiteOpenHelper {
	public SQLiteDatabase db;

	public DbHelper(Context context) {
		super(context, "androidAM.sdkDB", null, 1);
	}

	@Override
	public final void onCreate(SQLiteDatabase db) {
		// device blocks as received: activity, sleep and their reports
		for (String table : new String[] {"TB_AM_Activity", "TB_AM_ActivityReport", "TB_AM_Sleep", "TB_AM_SleepReport"}) {
			db.execSQL("CREATE TABLE IF NOT EXISTS " + table + " (iHealthID varchar(128,0),UserID int(4,0) default 0,"
					+ "MechineDeviceID varchar(128,0),LastChangeTime long(25,0),Data varchar(1024,0));");
		}
		db.execSQL("CREATE TABLE IF NOT EXISTS TB_AM_ActivitySummary (DataType int(4,0) default 1,LastChangeTime long(25,0),"
				+ "DataID varchar(128,0),MeasureTime long(25,0),Lat double(64,0) default 0.0,Lon double(64,0) default 0.0,"
				+ "TimeZone float(8,0),UseTime int(4,0),Steps int(4,0),Distance int(4,0),Calorie float(8,0),Note varchar(128,0),"
				+ "Remark varchar(128,0),Extra varchar(128,0),MechineType varchar(128,0),MechineDeviceID varchar(128,0),"
				+ "iHealthID varchar(128,0));");
	}

	@Override
	public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * Takes an ActivitySummary or the ContentValues of a row. Returns true when the row went in.
	 */
	public final boolean insert(String table, Object value) {
		ContentValues values = value instanceof ActivitySummary ? ((ActivitySummary) value).getValues() : (ContentValues) value;
		db = getWritableDatabase();
		return db.insert(table, null, values) != -1;
	}

	/**
	 * Deletes the given rows alone, each matched on the named columns, so a row stored after they
	 * were loaded stays. Returns false on an SQL error.
	 */
	public final boolean deleteData(String table, ArrayList<ContentValues> rows, String... columns) {
		StringBuilder where = new StringBuilder();
		for (String column : columns) {
			where.append(where.length() == 0 ? "" : " AND ").append(column).append(" = ?");
		}
		db = getWritableDatabase();
		try {
			for (ContentValues row : rows) {
				String[] args = new String[columns.length];
				for (int i = 0; i < columns.length; i++) {
					args[i] = row.getAsString(columns[i]);
				}
				db.delete(table, where.toString(), args);
			}
			return true;
		} catch (SQLException e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * The caller closes the cursor.
	 */
	public final Cursor queryData(String table, String[] columns, String where) {
		db = getReadableDatabase();
		return db.query(table, columns, where, null, null, null, null);
	}
}
