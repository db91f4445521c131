/*
 * Creates, upgrades and writes the SQLite file holding glucose readings. onCreate builds the
 * single table, and onUpgrade throws it away and builds it again. Each insert opens the writable
 * database, binds every BgResult field as a parameter, and closes the helper again whether the
 * write worked or failed.
 */
package com.brivaza.android.sdk.bg.db;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.brivaza.android.sdk.bg.data.BgResult;

/**
 * Helper for the "androidBG.sdkDB" file at schema version 1, holding the table TB_BGResult of the
 * BG1 and BG5 readings.
 */
public final class DatabaseManager extends SQLiteOpenHelper {
	public DatabaseManager(Context context) {
		super(context, "androidBG.sdkDB", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// SQLite takes the affinity from each type name and ignores the size arguments. For
		// example, "int(4,0)" gives INTEGER, "varchar" gives TEXT, and "double" and "float" give
		// REAL.
		db.execSQL("CREATE TABLE IF NOT EXISTS TB_BGResult (ChangeType int(4,0) default 1,LastChangeTime long(25,0),"
				+ "DataID varchar(128,0),MeasureTime long(25,0),Lat double(64,0) default 0.0,Lon double(64,0) default 0.0,"
				+ "TimeZone float(8,0),BGValue int(4,0) default 0,Medication int(4,0) default 0,TimePeriod int(4,0) default 0,"
				+ "MeasureType int(4,0) default 0,MeasureState int(4,0) default 0,SourceType int(4,0) default 0,"
				+ "CreateTime long(25,0),Note varchar(128,0),DeviceType varchar(128,0),DeviceID varchar(128,0),"
				+ "RecordFlag int(4,0) default 0,BottleID varchar(128,0),UserID varchar(128,0));");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Any stored readings are discarded when the schema version changes; onCreate then
		// rebuilds an empty table.
		db.execSQL("DROP TABLE IF EXISTS TB_BGResult");
		onCreate(db);
	}

	/**
	 * Returns false when the insert fails; the values are bound as parameters.
	 */
	public boolean insert(String tableName, BgResult v) {
		// tableName is placed into the SQL text itself, so it must name a table with all twenty of
		// these columns, such as TB_BGResult.
		try {
			getWritableDatabase().execSQL("insert into " + tableName + " (ChangeType,LastChangeTime,DataID,MeasureTime,Lat,Lon,TimeZone,BGValue,"
					+ "Medication,TimePeriod,MeasureType,MeasureState,SourceType,CreateTime,Note,DeviceType,DeviceID,RecordFlag,BottleID,UserID)"
					+ "VALUES(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?);",
					new Object[] { v.getChangeType(), v.getLastChangeTime(), String.valueOf(v.getDataId()), v.getMeasureTime(),
							v.getLatitude(), v.getLongitude(), v.getTimeZone(), v.getBgValue(), v.getMedication(), v.getTimePeriod(),
							v.getMeasureType(), v.getMeasureState(), v.getSourceType(), v.getCreateTime(), String.valueOf(v.getNote()),
							String.valueOf(v.getDeviceType()), String.valueOf(v.getDeviceId()), v.getRecordFlag(),
							String.valueOf(v.getBottleId()), String.valueOf(v.getUserId()) });
			// Reached only when execSQL threw nothing.
			return true;
		} catch (SQLException e) {
			// The failure goes no further than the log and the false return; nothing is retried.
			e.printStackTrace();
			return false;
		} finally {
			// Runs after both the success and the failure paths, so every call reopens the
			// database.
			close();
		}
	}
}
