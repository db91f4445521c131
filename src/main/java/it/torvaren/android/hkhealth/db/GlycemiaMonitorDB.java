/*
 * Owns the monitor_glycemia.db SQLite file at schema version 11, which holds one glycemia table.
 * onCreate builds the table from the full CREATE statement, and onUpgrade brings older files
 * forward one block at a time. The column-name constants are shared with GlycemiaDataSource, which
 * uses them for its column list and its value mapping, so renaming one changes both the schema and
 * the mapping.
 */
package it.torvaren.android.hkhealth.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

public class GlycemiaMonitorDB extends _MonitorDB {
    public static final String TABLE_GLYC = "glycemia";
    public static final String GLYC_VALUE = "value";
    public static final String GLYC_MED = "medicine";
    public static final String GLYC_MEAL = "meal";


    private static final String DATABASE_NAME = "monitor_glycemia.db";
    private static final int DATABASE_VERSION = 11;

    private static final String DATABASE_CREATE_GLYC = "create table " + TABLE_GLYC
            + "(_id integer primary key autoincrement, "
            + "patient text not null, "
            + "date_mis text not null, "
            + GLYC_VALUE + " text not null, "
            + GLYC_MED + " text, "
            + GLYC_MEAL + " text, "
            + "note text, "
            + "instr text not null, "
            + "date_send_req text not null, "
            + "user_data text not null, "
            + "user_type text not null, "
            + "last_notify text, "
            + "date_send text ); ";

    public GlycemiaMonitorDB(Context context) {
        super(context, DATABASE_NAME, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        database.execSQL(DATABASE_CREATE_GLYC);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // These checks are separate ifs, not else-ifs, so an old file runs every later block in
        // order. From version 4, the <5, <9 and <11 blocks all run; from version 10, only the <11
        // block runs.
        if (oldVersion < 2) {
            db.execSQL("ALTER TABLE " + TABLE_GLYC + " ADD COLUMN " + GLYC_MED + " text;");
            db.execSQL("ALTER TABLE " + TABLE_GLYC + " ADD COLUMN " + GLYC_MEAL + " text;");
        }
        if (oldVersion < 5) {
            updateDateTimeFields(db, TABLE_GLYC, BaseColumns._ID, "date_mis", "date_send");
        }
        if (oldVersion < 9) {
            // SQLite accepts a NOT NULL column in ALTER TABLE only when it has a non-null default,
            // hence DEFAULT ''. date_send_req is added here as nullable, while the CREATE
            // statement declares it not null.
            db.execSQL("ALTER TABLE " + TABLE_GLYC + " ADD COLUMN patient text not null DEFAULT '';");
            db.execSQL("ALTER TABLE " + TABLE_GLYC + " ADD COLUMN instr text not null DEFAULT '';");
            db.execSQL("ALTER TABLE " + TABLE_GLYC + " ADD COLUMN date_send_req text;");
        }
        if (oldVersion < 11) {
            db.execSQL("ALTER TABLE " + TABLE_GLYC + " ADD COLUMN user_data text not null DEFAULT '';");
            db.execSQL("ALTER TABLE " + TABLE_GLYC + " ADD COLUMN user_type text not null DEFAULT '1';");
            db.execSQL("ALTER TABLE " + TABLE_GLYC + " ADD COLUMN last_notify text;");
        }
    }

}
