/*
 * Maps Pressure records onto the pressure table of PressureMonitorDB for _BaseDataSource. It
 * supplies the table name and column list, copies the three values into ContentValues, and reads
 * them back from a Cursor into a new Pressure. The constructor sets the inherited monitorDB to a
 * PressureMonitorDB after calling super, and the column names come from the constants that the
 * schema itself is built from.
 */
package it.torvaren.android.hkhealth.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.provider.BaseColumns;

import java.util.ArrayList;
import java.util.List;

public class PressureDataSource extends _BaseDataSource<Pressure> {
	/**
	 * Private static list, filled once when the class loads, with this class as its only entry.
	 */
	private static List<Class<?>> dataSources;
	
	static {
		dataSources = new ArrayList<Class<?>>();
		dataSources.add(PressureDataSource.class);
	}

	// Database fields
	private String[] allColumns = { BaseColumns._ID,
			"patient",
			"date_mis",
			PressureMonitorDB.PRESS_VALUE_SIST,
			PressureMonitorDB.PRESS_VALUE_DIAST,
			PressureMonitorDB.PRESS_VALUE_FREQ,
			"instr",
            "user_data",
            "user_type",
            "last_notify",
			"date_send_req",
			"date_send",
            "note" };


	public PressureDataSource(Context context) {
		super(context);

        monitorDB = new PressureMonitorDB(context);
	}

	@Override
	protected String getTableName() {
		return PressureMonitorDB.TABLE_PRESS;
	}

	@Override
	protected String[] getAllColumns() {
		return allColumns;
	}

	@Override
	protected void putSpecificValues(ContentValues values, Pressure record) {
		// All three values are put even when null. value_sist and value_diast are not null in the
		// schema, so those two must be set before a write; value_freq may stay null.
		values.put(PressureMonitorDB.PRESS_VALUE_SIST, record.getValueSist());
		values.put(PressureMonitorDB.PRESS_VALUE_DIAST, record.getValueDiast());
		values.put(PressureMonitorDB.PRESS_VALUE_FREQ, record.getValueFreq());
	}

	@Override
	protected Pressure getNewRecord() {
		return new Pressure();
	}

	@Override
	protected void setSpecificField(Cursor cursor, Pressure record) {
		// getColumnIndex returns -1 for a column the cursor lacks, so the cursor has to carry
		// these names, as listed in allColumns.
		record.setValueSist(cursor.getString(cursor.getColumnIndex(PressureMonitorDB.PRESS_VALUE_SIST)));
		record.setValueDiast(cursor.getString(cursor.getColumnIndex(PressureMonitorDB.PRESS_VALUE_DIAST)));
		record.setValueFreq(cursor.getString(cursor.getColumnIndex(PressureMonitorDB.PRESS_VALUE_FREQ)));
	}

	@Override
	public String getRegServiceName() {
		return "/RegPressione";
	}
}
