/*
 * Maps Weight records onto the weight table of WeightMonitorDB for _BaseDataSource. It supplies
 * the table name and column list, writes the single value_weight column, and reads it back from a
 * Cursor into a new Weight. The constructor sets the inherited monitorDB to a WeightMonitorDB
 * after calling super.
 */
package it.torvaren.android.hkhealth.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.provider.BaseColumns;

import java.util.ArrayList;
import java.util.List;

public class WeightDataSource extends _BaseDataSource<Weight> {
	/**
	 * Private static list, filled once when the class loads, with this class as its only entry.
	 */
	private static List<Class<?>> dataSources;
	
	static {
		dataSources = new ArrayList<Class<?>>();
		dataSources.add(WeightDataSource.class);
	}

	// Database fields
	private String[] allColumns = { BaseColumns._ID,
			"patient",
			"date_mis",
			WeightMonitorDB.WEIGHT_VALUE,
			"instr",
            "user_data",
            "user_type",
            "last_notify",
			"date_send_req",
			"date_send",
            "note" };


	public WeightDataSource(Context context) {
		super(context);

        monitorDB = new WeightMonitorDB(context);
	}

	@Override
	protected String getTableName() {
		return WeightMonitorDB.TABLE_WEIGHT;
	}

	@Override
	protected String[] getAllColumns() {
		return allColumns;
	}

	@Override
	protected void putSpecificValues(ContentValues values, Weight record) {
        // value_weight is not null in the schema, so the record's value must be set before a
        // write.
        values.put(WeightMonitorDB.WEIGHT_VALUE, record.getValue());
	}

	@Override
	protected Weight getNewRecord() {
		return new Weight();
	}

	@Override
	protected void setSpecificField(Cursor cursor, Weight record) {
        record.setValue(cursor.getString(cursor.getColumnIndex(WeightMonitorDB.WEIGHT_VALUE)));
	}

	@Override
	public String getRegServiceName() {
		return "/RegPeso";
	}
}
