/*
 * Maps Glycemia records onto the glycemia table of GlycemiaMonitorDB for _BaseDataSource. It names
 * the table and its column list, copies value, med and meal into ContentValues for writing, and
 * reads them back from a Cursor into a new Glycemia. The constructor sets the inherited monitorDB
 * to a GlycemiaMonitorDB after calling super.
 */
package it.torvaren.android.hkhealth.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.provider.BaseColumns;

public class GlycemiaDataSource extends _BaseDataSource<Glycemia> {
	// Database fields
	private String[] allColumns = {BaseColumns._ID,
			"patient", "date_mis",
			GlycemiaMonitorDB.GLYC_VALUE, GlycemiaMonitorDB.GLYC_MED,
			GlycemiaMonitorDB.GLYC_MEAL, "instr",
			"user_data", "user_type",
			"last_notify",
			"date_send_req",
			"date_send",
			"note" };


	public GlycemiaDataSource(Context context) {
		super(context);

        monitorDB = new GlycemiaMonitorDB(context);
	}
	
	@Override
	protected String getTableName() {
		return GlycemiaMonitorDB.TABLE_GLYC;
	}

	@Override
	protected String[] getAllColumns() {
		return allColumns;
	}

	@Override
	protected void putSpecificValues(ContentValues values, Glycemia record) {
		// value is declared not null in the schema, so a record whose value is null cannot be
		// inserted.
		values.put(GlycemiaMonitorDB.GLYC_VALUE, record.getValue());
		// med and meal are nullable columns and are left out when null. An insert then stores
		// NULL, and an update keeps what the row already holds.
		if (record.getMed() != null)
			values.put(GlycemiaMonitorDB.GLYC_MED, record.getMed());
		if (record.getMeal() != null)
			values.put(GlycemiaMonitorDB.GLYC_MEAL, record.getMeal());
	}

	@Override
	protected Glycemia getNewRecord() {
		return new Glycemia();
	}

	@Override
	protected void setSpecificField(Cursor cursor, Glycemia record) {
		record.setValue(cursor.getString(cursor.getColumnIndex(GlycemiaMonitorDB.GLYC_VALUE)));
		record.setMed(cursor.getString(cursor.getColumnIndex(GlycemiaMonitorDB.GLYC_MED)));
		record.setMeal(cursor.getString(cursor.getColumnIndex(GlycemiaMonitorDB.GLYC_MEAL)));
	}

	@Override
	public String getRegServiceName() {
		return "/RegGlicemia";
	}
}
