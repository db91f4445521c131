/*
 * Owns the monitor_tracker.db SQLite file at schema version 11, which holds one tracker table.
 * onCreate runs the full CREATE statement, and onUpgrade makes no changes.
 */
package it.torvaren.android.hkhealth.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class TrackerMonitorDB extends _MonitorDB {
	public static final String TABLE_TRACK = "tracker";
	public static final String TRACK_VALUE_STEP = "value_step";
	public static final String TRACK_VALUE_DIST = "value_dist";
	public static final String TRACK_VALUE_KCAL = "value_kcal";
	

	private static final String DATABASE_NAME = "monitor_tracker.db";
    private static final int DATABASE_VERSION = 11;
	
	/**
	 * Every value column is text not null. The column names come from the constants that
	 * TrackerDataSource also uses, so the schema and the mapping stay in step.
	 */
	private static final String DATABASE_CREATE_TRACK = "create table "
		      + TABLE_TRACK
		      + "(_id integer primary key autoincrement, "
		      + "patient text not null, "
			  + "date_mis text not null, "
			  + TRACK_VALUE_STEP + " text not null, "
			  + TRACK_VALUE_DIST + " text not null, "
			  + TRACK_VALUE_KCAL + " text not null, "
			  + "note text, "
			  + "instr text not null, "
			  + "date_send_req text not null, "
			  + "user_data text not null, "
              + "user_type text not null, "
              + "last_notify text, "
              + "date_send text);";

	public TrackerMonitorDB(Context context) {
		super(context, DATABASE_NAME, DATABASE_VERSION);
	}

  	@Override
	public void onCreate(SQLiteDatabase database) {
		database.execSQL(DATABASE_CREATE_TRACK);	
	}
        
    @Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

}
