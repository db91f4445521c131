/*
 * Owns the monitor_pulsox.db SQLite file at schema version 1, which holds one pulsox table.
 * onCreate runs the full CREATE statement. The column-name constants are shared with
 * PulsoxDataSource.
 */
package it.torvaren.android.hkhealth.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class PulsoxMonitorDB extends _MonitorDB {
    public static final String TABLE_PULSOX = "pulsox";

    public static final String PULSOX_VALUE_FREQ = "value_freq";
    public static final String PULSOX_VALUE_SAT = "value_sat";
    public static final String PULSOX_VALUE_PI = "value_pi";


    private static final String DATABASE_NAME = "monitor_pulsox.db";
    /**
     * At version 1 there is no earlier schema to migrate. Raising this number while onUpgrade
     * stays empty leaves existing files with their current columns.
     */
    private static final int DATABASE_VERSION = 1;

    private static final String DATABASE_CREATE_PULSOX = "create table " + TABLE_PULSOX
            + "(_id integer primary key autoincrement, "
            + "patient text not null, "
            + "date_mis text not null, "
            + PULSOX_VALUE_FREQ + " text not null, "
            + PULSOX_VALUE_SAT + " text not null, "
            + PULSOX_VALUE_PI + " text not null, "
            + "note text, "
            + "instr text not null, "
            + "date_send_req text not null, "
            + "user_data text not null, "
            + "user_type text not null, "
            + "last_notify text, "
            + "date_send text);";


    public PulsoxMonitorDB(Context context) {
        super(context, DATABASE_NAME, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        // Every value column and instr, date_send_req, user_data and user_type are not null, so
        // any row written here needs all of them.
        database.execSQL(DATABASE_CREATE_PULSOX);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
