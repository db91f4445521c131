/*
 * Keeps measurement records in one SQLite table, TB_PO, through SQLiteOpenHelper. The constructor
 * opens a writable handle into the public database field; onCreate builds the table and onUpgrade
 * drops and rebuilds it, discarding stored rows. insertRow binds a PoRecord's getters to the 21
 * columns, queryRows hands back a cursor the caller must close, and deleteRows removes rows by a
 * raw where clause. Each public method reassigns database to a fresh handle before use.
 */
package com.brivaza.android.sdk.po.storage;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public final class PoDatabase extends SQLiteOpenHelper {
	public SQLiteDatabase database;
	Context context;

	private boolean debug = false;

	public PoDatabase(Context context) {
		// Schema version 1; raising this number makes the helper call onUpgrade, which drops all
		// stored rows.
		super(context, "androidPO.sdkDB", null, 1);
		this.context = context;
		// Opening here runs onCreate on first use, so the table exists once the constructor
		// returns.
		database = this.getWritableDatabase();
		if (null == database) {
			if (debug) {

			}
		} else {
			if (debug) {

			}
		}
	}

	private void createTable(SQLiteDatabase db) {
		try {
			// SQLite does not enforce the sizes in parentheses; they only shape column type
			// affinity.
			String en = "";
			en += "CREATE TABLE IF NOT EXISTS TB_PO (";
			en += "ChangeType int(4,0) default 1,";
			en += "LastChangeTime long(25,0),";
			en += "PhoneDataID varchar(128,0),";// 手机上的数据ID
			en += "PhoneCreateTime long(25,0),";
			en += "Lat double(64,0) default 0.0,";// 测量点的纬度
			en += "Lon double(64,0) default 0.0,";
			en += "TimeZone float(8,0),";
			en += "Activity int(4,0) default 0,";
			en += "Wave varchar(128,0),";// 波形
			en += "PR int(4,0) default 0,";// 脉率
			en += "Result int(4,0) default 0,";// 结果
			en += "FlowRate int(4,0) default 0,";
			en += "ResultSource int(4,0) default 0,";// 结果来源
			en += "Mood int(4,0) default 0,";// 心情
			en += "Weather varchar(128,0),";
			en += "Note varchar(128,0),";
			en += "NoteTS long(25,0),";// 备注内容对应的备注的时间戳
			en += "MeasureTime long(25,0),";// 测量时间
			en += "MechineType varchar(128,0),";
			en += "MechineDeviceID varchar(128,0),";// 设备ID
			en += "iHealthID varchar(128,0)";
			en += ");";

			// IF NOT EXISTS makes a repeated call harmless; a failure is printed and swallowed, so
			// onCreate still returns normally.
			db.execSQL(en);
			boolean b = debug;
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns true only if the drop succeeds; a missing table raises an exception that is
	 * swallowed, giving false.
	 */
	private static Boolean dropTable(SQLiteDatabase db) {
		Boolean b = false;
		try {
			String drop = "";
			drop += "DROP TABLE TB_PO ; ";
			db.execSQL(drop);
			b = true;
		} catch (SQLException e) {

		}
		return b;
	}

	public final Cursor queryRows(String tableName, String[] projection,
			String selection) {
		Cursor cursor = null;
		database = this.getReadableDatabase();
		try {
			// If the query throws, the method returns null, so callers must check before using the
			// cursor.
			cursor = database.query(tableName, null, selection, null, null,
					null, null);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return cursor;
	}

	public final Boolean insertRow(String tableName, Object value) {
		if (debug) {

		}
		String insert = "";
		Object[] args = new Object[0];
		Boolean b = false;
		// Only TB_PO builds a statement; for any other name, insert and args stay empty.
		if (tableName.equals("TB_PO")) {
			PoRecord v = (PoRecord) value;
			// 值以参数绑定,文本中的单引号不会破坏语句
			insert = "insert into TB_PO (ChangeType,LastChangeTime,PhoneDataID,PhoneCreateTime,Lat,Lon,TimeZone,Activity,Wave,PR,Result,FlowRate,ResultSource,Mood,Weather,Note,NoteTS,MeasureTime,MechineType,MechineDeviceID,iHealthID)VALUES("
					+ "?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?);";
			// Argument order must match the column list above; String.valueOf turns a null text
			// getter into the text "null".
			args = new Object[] {
					v.getChangeType(),
					v.getLastChangeTime(),
					String.valueOf(v.getPhoneDataId()),
					v.getPhoneCreateTime(),
					v.getLat(),
					v.getLon(),
					v.getTimeZone(),
					v.getActivity(),
					String.valueOf(v.getWave()),
					v.getPr(),
					v.getResult(),
					v.getFlowRate(),
					v.getResultSource(),
					v.getMood(),
					String.valueOf(v.getWeather()),
					String.valueOf(v.getNote()),
					v.getNoteTs(),
					v.getMeasureTime(),
					String.valueOf(v.getMechineType()),
					String.valueOf(v.getMechineDeviceId()),
					String.valueOf(v.getIHealthId()) };
		}
		if (debug) {

		}
		database = this.getWritableDatabase();
		try {
			// Any SQL failure is swallowed and reported only as a false return.
			database.execSQL(insert, args);
			b = true;
		} catch (SQLException e) {

		}
		return b;
	}

	/**
	 * 删除数据
	 * 
	 * @param tableName
	 *            表名
	 * @param whereClause
	 *            whereClause
	 */
	public final Boolean deleteRows(String tableName, String whereClause) {
		Boolean b = false;

		final String delete;
		// An empty clause deletes every row in the table; a null clause throws before any SQL
		// runs.
		if (whereClause.length() > 0) {
			delete = "DELETE FROM  " + tableName + " where " + whereClause;
		} else {
			delete = "DELETE FROM  " + tableName;
		}

		database = this.getWritableDatabase();
		try {
			database.execSQL(delete);
			b = true;
		} catch (SQLException e) {

		}

		return b;
	}

	@Override
	public final void onCreate(SQLiteDatabase db) {
		boolean b = debug;
		createTable(db);
	}

	@Override
	public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// The result is ignored; createTable recreates the table whether or not the drop
		// succeeded.
		dropTable(db);
		createTable(db);
	}
}
