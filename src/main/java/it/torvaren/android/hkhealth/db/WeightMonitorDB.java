/*
 * Owns the monitor_weight.db SQLite file at schema version 11, which holds one weight table.
 * onCreate runs the full CREATE statement, and onUpgrade makes no changes. WEIGHT_VALUE is shared
 * with WeightDataSource.
 */
package it.torvaren.android.hkhealth.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class WeightMonitorDB extends _MonitorDB {
    public static final String TABLE_WEIGHT = "weight";

    public static final String WEIGHT_VALUE = "value_weight";

    private static final String DATABASE_NAME = "monitor_weight.db";
    private static final int DATABASE_VERSION = 11;

    /**
     * The table has a single value column, value_weight, besides the common patient, date, note,
     * instr, send and user columns.
     */
    private static final String DATABASE_CREATE_WEIGHT = "create table " + TABLE_WEIGHT
            + "(_id integer primary key autoincrement, "
            + "patient text not null, "
            + "date_mis text not null, "
            + WEIGHT_VALUE + " text not null, "
            + "note text, "
            + "instr text not null, "
            + "date_send_req text not null, "
            + "user_data text not null, "
            + "user_type text not null, "
            + "last_notify text, "
            + "date_send text);";


    public WeightMonitorDB(Context context) {
        super(context, DATABASE_NAME, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        database.execSQL(DATABASE_CREATE_WEIGHT);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

}
