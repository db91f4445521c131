/*
 * Owns the monitor_pressure.db SQLite file at schema version 11, which holds one pressure table
 * whose column-name constants are shared with PressureDataSource. onCreate runs the full CREATE
 * statement. onUpgrade either runs that CREATE for files below version 3, or applies the column
 * additions of later versions in order.
 */
package it.torvaren.android.hkhealth.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

public class PressureMonitorDB extends _MonitorDB {
    public static final String TABLE_PRESS = "pressure";

    public static final String PRESS_VALUE_SIST = "value_sist";
    public static final String PRESS_VALUE_DIAST = "value_diast";
    public static final String PRESS_VALUE_FREQ = "value_freq";

    private static final String DATABASE_NAME = "monitor_pressure.db";
    private static final int DATABASE_VERSION = 11;

    private static final String DATABASE_CREATE_PRESS = "create table " + TABLE_PRESS
            + "(_id integer primary key autoincrement, "
            + "patient text not null, "
            + "date_mis text not null, "
            + PRESS_VALUE_SIST + " text not null, "
            + PRESS_VALUE_DIAST + " text not null, "
            + PRESS_VALUE_FREQ + " text, "
            + "note text, "
            + "instr text not null, "
            + "date_send_req text not null, "
            + "user_data text not null, "
            + "user_type text not null, "
            + "last_notify text, "
            + "date_send text);";

    public PressureMonitorDB(Context context) {
        super(context, DATABASE_NAME, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        database.execSQL(DATABASE_CREATE_PRESS);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Files below version 3 take only this branch. A file at version 2 runs the CREATE and
        // stops; a file at version 4 skips it and runs the <5, <9 and <11 blocks in turn.
        if (oldVersion < 3) {
            // The table is created with the current schema, so the later column additions must be skipped
            db.execSQL(DATABASE_CREATE_PRESS);
            return;
        }
        if (oldVersion < 5) {
            updateDateTimeFields(db, TABLE_PRESS, BaseColumns._ID, "date_mis", "date_send");
        }
        if (oldVersion < 9) {
            // The DEFAULT '' lets SQLite add a NOT NULL column to a table that already has rows.
            // date_send_req is added here as nullable, unlike in the CREATE statement.
            db.execSQL("ALTER TABLE " + TABLE_PRESS + " ADD COLUMN patient text not null DEFAULT '';");
            db.execSQL("ALTER TABLE " + TABLE_PRESS + " ADD COLUMN instr text not null DEFAULT '';");
            db.execSQL("ALTER TABLE " + TABLE_PRESS + " ADD COLUMN date_send_req text;");
        }
        if (oldVersion < 11) {
            db.execSQL("ALTER TABLE " + TABLE_PRESS + " ADD COLUMN user_data text not null DEFAULT '';");
            db.execSQL("ALTER TABLE " + TABLE_PRESS + " ADD COLUMN user_type text not null DEFAULT '1';");
            db.execSQL("ALTER TABLE " + TABLE_PRESS + " ADD COLUMN last_notify text;");
        }
    }

}
