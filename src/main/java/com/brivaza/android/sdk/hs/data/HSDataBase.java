/*
 * The helper opens a writable SQLite file as soon as it is built, creates TB_HSResult on the first
 * open, and stores HSResult rows through insert. The column list in createTable must keep the same
 * order as the insert statement and its argument array. onUpgrade replaces the table, so it runs
 * only after the version passed to super is raised above 1.
 */
package com.brivaza.android.sdk.hs.data;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Helper for the "androidHS.sdkDB" file at schema version 1, holding the scales' table TB_HSResult.
 */
public final class HSDataBase extends SQLiteOpenHelper {
	public SQLiteDatabase database;
	Context context;

	public HSDataBase(Context context) {
		super(context, "androidHS.sdkDB", null, 1);
		this.context = context;
		// Opening here runs onCreate on first use, so the table exists before insert is called. An
		// open that fails throws from the constructor.
		database = this.getWritableDatabase();
	}

	private void createTable(SQLiteDatabase db) {
		try {
			// SQLite ignores the (n,0) sizes. Only the type names count, and they set each
			// column's affinity.
			String en = "";
			en += "CREATE TABLE IF NOT EXISTS TB_HSResult (";
			en += "ChangeType int(4,0),";
			en += "LastChangeTime long(25,0),";
			en += "DataId varchar(128,0),";
			en += "CreateTime long(25,0),";
			en += "Latitude double(64,0),";
			en += "Longitude double(64,0),";
			en += "TimeZone float(8,0),";
			en += "Bmi float(8,0),";
			en += "BoneValue float(8,0),";
			en += "Dci float(8,0),";
			en += "FatValue float(8,0),";
			en += "MuscleValue float(8,0),";
			en += "WaterValue float(8,0),";
			en += "MeasureType int(4,0),";
			en += "WeightValue float(8,0),";
			en += "MeasureTime long(25,0),";
			en += "Note varchar(128,0),";
			en += "DeviceSource int(4,0),";
			en += "DeviceId varchar(128,0),";
			en += "Version varchar(128,0),";
			en += "UserId varchar(128,0),";
			en += "UploadState int(4,0),";
			en += "UploadTime long(25,0),";
			en += "DeviceType int(4,0),";
			en += "UserType int(4,0),";
			en += "Location varchar(128,0),";
			en += "Weather varchar(128,0),";
			en += "PhotoPath varchar(128,0),";
			en += "ExtraInfo varchar(128,0),";
			en += "DataSource int(4,0)";
			en += ");";
			// IF NOT EXISTS keeps an upgrade or repeated call from failing on an existing table.
			db.execSQL(en);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns true only if the row was written; the values are bound as parameters.
	 */
	public final Boolean insert(String tableName, Object value) {
		Boolean b = false;
		// Any other table name returns false without touching the database; a null tableName
		// throws NullPointerException.
		if (!tableName.equals("TB_HSResult")) {
			return b;
		}
		// A value that is not an HSResult throws ClassCastException, which is not caught.
		HSResult v = (HSResult) value;
		String insert = "insert into TB_HSResult (ChangeType,LastChangeTime,DataId,CreateTime,Latitude,Longitude,TimeZone,Bmi,BoneValue,Dci,FatValue,MuscleValue,WaterValue,MeasureType,WeightValue,MeasureTime,Note,DeviceSource,DeviceId,Version,UserId,UploadState,UploadTime,DeviceType,UserType,Location,Weather,PhotoPath,ExtraInfo,DataSource)VALUES("
				+ "?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?);";
		// The primitives are boxed and bound by position to the 30 placeholders, so this array
		// must list exactly the columns above, in the same order.
		Object[] args = new Object[] {
					v.changeType,
					v.lastChangeTime,
					v.dataId,
					v.createTime,
					v.latitude,
					v.longitude,
					v.timeZone,
					v.bmi,
					v.boneValue,
					v.dci,
					v.fatValue,
					v.muscleValue,
					v.waterValue,
					v.measureType,
					v.weightValue,
					v.measureTime,
					v.note,
					v.deviceSource,
					v.deviceId,
					v.version,
					v.userId,
					v.uploadState,
					v.uploadTime,
					v.deviceType,
					v.userType,
					v.location,
					v.weather,
					v.photoPath,
					v.extraInfo,
					v.dataSource };
		// Fetching again here gives back an open database even if the one from the constructor has
		// been closed.
		database = this.getWritableDatabase();
		try {
			database.execSQL(insert, args);
			// The flag turns true only after execSQL returns; an SQLException is printed and the
			// method returns false.
			b = true;
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return b;
	}

	@Override
	public final void onCreate(SQLiteDatabase db) {
		createTable(db);
	}

	@Override
	public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Every stored row is lost, and the table is rebuilt empty.
		db.execSQL("DROP TABLE IF EXISTS TB_HSResult");
		createTable(db);
	}
}
