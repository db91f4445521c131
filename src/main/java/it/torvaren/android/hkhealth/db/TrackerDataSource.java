/*
 * Maps Tracker records onto the tracker table of TrackerMonitorDB for _BaseDataSource. It supplies
 * the table name and column list, copies Step, Dist and Kcal into ContentValues, and reads them
 * back from a Cursor into a new Tracker. The constructor sets the inherited monitorDB to a
 * TrackerMonitorDB after calling super, and the column names come from the same constants as the
 * schema.
 */
package it.torvaren.android.hkhealth.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.provider.BaseColumns;

import java.util.ArrayList;
import java.util.List;

public class TrackerDataSource extends _BaseDataSource<Tracker> {
	/**
	 * Private static list, filled once when the class loads, with this class as its only entry.
	 */
	private static List<Class<?>> dataSources;
	
	static {
		dataSources = new ArrayList<Class<?>>();
		dataSources.add(TrackerDataSource.class);
	}

	// Database fields
	private String[] allColumns = { BaseColumns._ID,
			"patient",
			"date_mis",
			TrackerMonitorDB.TRACK_VALUE_STEP,
			TrackerMonitorDB.TRACK_VALUE_DIST,
			TrackerMonitorDB.TRACK_VALUE_KCAL,
			"instr",
            "user_data",
            "user_type",
            "last_notify",
			"date_send_req",
			"date_send",
            "note" };
	 
	
	public TrackerDataSource(Context context) {
		super(context);

        monitorDB = new TrackerMonitorDB(context);
	}
	
	@Override
	protected String getTableName() {		
		return TrackerMonitorDB.TABLE_TRACK;
	}

	@Override
	protected String[] getAllColumns() {
		return this.allColumns;
	}

	@Override
	protected void putSpecificValues(ContentValues values, Tracker record) {
		// All three columns are not null in the schema, so none of these values may be null when
		// the row is written.
		values.put(TrackerMonitorDB.TRACK_VALUE_STEP, record.getValueStep());
		values.put(TrackerMonitorDB.TRACK_VALUE_DIST, record.getValueDist());
		values.put(TrackerMonitorDB.TRACK_VALUE_KCAL, record.getValueKcal());
	}

	@Override
	protected Tracker getNewRecord() {
		return new Tracker();
	}

	@Override
	protected void setSpecificField(Cursor cursor, Tracker record) {
		// getColumnIndex returns -1 for a column the cursor lacks, so the cursor has to carry
		// these names, as listed in allColumns.
		record.setValueStep(cursor.getString(cursor.getColumnIndex(TrackerMonitorDB.TRACK_VALUE_STEP)));
		record.setValueDist(cursor.getString(cursor.getColumnIndex(TrackerMonitorDB.TRACK_VALUE_DIST)));
		record.setValueKcal(cursor.getString(cursor.getColumnIndex(TrackerMonitorDB.TRACK_VALUE_KCAL)));
	}

	@Override
	public String getRegServiceName() {
		return "";
	}

}
