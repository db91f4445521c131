/*
 * Keeps measurements in one SQLite table of brivaza_bp.db at schema version 1. onCreate builds
 * TB_BPMeasureResult, and insert maps a BloodPressureRecord's fields onto its columns. query and
 * delete pass a raw where clause through. Each call fetches the database from SQLiteOpenHelper and
 * leaves it in the public field database.
 */
package brivaza.android.sdk.BP.sync;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Local store of the measurements waiting for upload (table TB_BPMeasureResult).
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    /**
     * Holds the handle from the last insert, query or delete, and is null until one of them runs.
     */
    public SQLiteDatabase database;

    public DatabaseHelper(Context context) {
        super(context, "brivaza_bp.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs only when the database file is first created. SQLite fills _id, so insert never
        // sets it.
        db.execSQL("CREATE TABLE TB_BPMeasureResult (_id INTEGER PRIMARY KEY AUTOINCREMENT, bpBPL INTEGER, "
                + "bpChangeType INTEGER, bpHP INTEGER, bpHR INTEGER, bpIsArr INTEGER, bpLastChangeTime INTEGER, "
                + "bpLat REAL, bpLon REAL, bpLP INTEGER, bpMeasureTime INTEGER, bpMeasureType INTEGER, "
                + "bpMechineDeviceID TEXT, bpMechineType TEXT, bpNote TEXT, bpPhoneCreateTime INTEGER, "
                + "bpPhoneDataID TEXT, bpTimeZone REAL, bpWL TEXT, bpun TEXT, bpNoteTS INTEGER, bpMood INTEGER, "
                + "bpActivity INTEGER, temp TEXT, weather TEXT, humidity TEXT, visibility TEXT, UsedUserid INTEGER)");
    }

    /**
     * Never runs while the constructor passes version 1. A higher version would leave the existing
     * table unchanged.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * The table must have every column named here, and null strings are stored as SQL NULL. The
     * result is true when SQLiteDatabase.insert returns a row id and false when it returns -1 for
     * an error.
     */
    public Boolean insert(String table, BloodPressureRecord record) {
        ContentValues values = new ContentValues();
        values.put("bpBPL", record.bpLevel);
        values.put("bpChangeType", record.changeType);
        values.put("bpHP", record.highPressure);
        values.put("bpHR", record.heartRate);
        values.put("bpIsArr", record.isArrhythmia);
        values.put("bpLastChangeTime", record.lastChangeTime);
        values.put("bpLat", record.latitude);
        values.put("bpLon", record.longitude);
        values.put("bpLP", record.lowPressure);
        values.put("bpMeasureTime", record.measureTime);
        values.put("bpMeasureType", record.measureType);
        values.put("bpMechineDeviceID", record.deviceId);
        values.put("bpMechineType", record.deviceType);
        values.put("bpNote", record.note);
        values.put("bpPhoneCreateTime", record.phoneCreateTime);
        values.put("bpPhoneDataID", record.phoneDataId);
        values.put("bpTimeZone", record.timeZone);
        values.put("bpWL", record.wl);
        values.put("bpun", record.userName);
        values.put("bpNoteTS", record.noteTs);
        values.put("bpMood", record.mood);
        values.put("bpActivity", record.activity);
        values.put("temp", record.temp);
        values.put("weather", record.weather);
        values.put("humidity", record.humidity);
        values.put("visibility", record.visibility);
        values.put("UsedUserid", record.usedUserId);
        database = getWritableDatabase();
        return database.insert(table, null, values) != -1;
    }

    /**
     * where is used as given, with no bound arguments. The returned Cursor is open, and the caller
     * must close it.
     */
    public Cursor query(String table, String[] columns, String where) {
        database = getReadableDatabase();
        return database.query(table, columns, where, null, null, null, null);
    }

    /**
     * Returns true only when at least one row was removed, so a where that matches nothing gives
     * false. A null where removes every row.
     */
    public Boolean delete(String table, String where) {
        database = getWritableDatabase();
        return database.delete(table, where, null) > 0;
    }
}
