/*
 * Maps Pulsox records onto the pulsox table of PulsoxMonitorDB for _BaseDataSource. It supplies
 * the table name and column list, copies Freq, Sat and PI into ContentValues, and reads them back
 * from a Cursor into a new Pulsox. The constructor sets the inherited monitorDB to a
 * PulsoxMonitorDB after calling super.
 */
package it.torvaren.android.hkhealth.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.provider.BaseColumns;

public class PulsoxDataSource extends _BaseDataSource<Pulsox> {
	// Database fields
	private String[] allColumns = { BaseColumns._ID,
			"patient",
			"date_mis",
			PulsoxMonitorDB.PULSOX_VALUE_FREQ,
			PulsoxMonitorDB.PULSOX_VALUE_SAT,
			PulsoxMonitorDB.PULSOX_VALUE_PI,
			"instr",
            "user_data",
            "user_type",
            "last_notify",
			"date_send_req",
			"date_send",
            "note" };

	public PulsoxDataSource(Context context) {
		super(context);

        monitorDB = new PulsoxMonitorDB(context);
	}
	
	@Override
	protected String getTableName() {
		return PulsoxMonitorDB.TABLE_PULSOX;
	}

	@Override
	protected String[] getAllColumns() {
		return allColumns;
	}

	@Override
	protected void putSpecificValues(ContentValues values, Pulsox record) {
		// All three value columns are declared not null, so each value must be non-null before a
		// write.
		values.put(PulsoxMonitorDB.PULSOX_VALUE_FREQ, record.getValueFreq());
		values.put(PulsoxMonitorDB.PULSOX_VALUE_SAT, record.getValueSat());
		values.put(PulsoxMonitorDB.PULSOX_VALUE_PI, record.getValuePi());
	}

	@Override
	protected Pulsox getNewRecord() {
		return new Pulsox();
	}

	@Override
	protected void setSpecificField(Cursor cursor, Pulsox record) {
		// getColumnIndex returns -1 for a column the cursor lacks, so the cursor has to carry
		// these names, as allColumns lists them.
		record.setValueFreq(cursor.getString(cursor.getColumnIndex(PulsoxMonitorDB.PULSOX_VALUE_FREQ)));
		record.setValueSat(cursor.getString(cursor.getColumnIndex(PulsoxMonitorDB.PULSOX_VALUE_SAT)));
		record.setValuePi(cursor.getString(cursor.getColumnIndex(PulsoxMonitorDB.PULSOX_VALUE_PI)));
	}

	@Override
	public String getRegServiceName() {
		return "/RegPulsox";
	}
}
