/*
 * SQLiteOpenHelper for the monitor.db file at version 11. Each data source instance creates one
 * and opens and closes it around every operation. Its create and upgrade callbacks do nothing
 * here. updateDateTimeFields rewrites a table's two date columns into ISO form row by row through
 * Utility.datetimeToIso.
 */
package it.torvaren.android.hkhealth.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import it.torvaren.android.hkhealth.util.Utility;

public class _MonitorDB extends SQLiteOpenHelper {

    /**
     * SQLiteOpenHelper compares this with the version stored in the file and calls onUpgrade when
     * this one is higher.
     */
    protected static final int DATABASE_VERSION = 11;
    public static final String _ID = "_id";
    public static final String _DATEMIS = "date_mis";
    public static final String _DATESEND = "date_send";
    public static final String _DATESENDREQ = "date_send_req";
    public static final String _PATIENT = "patient";
    public static final String _INSTR = "instr";
    public static final String _USERDATA = "user_data";
    public static final String _USERTYPE = "user_type";
    public static final String _LASTNOTIFY = "last_notify";
    public static final String _NOTE = "note";

    protected static final String DATABASE_NAME = "monitor.db";

    public _MonitorDB(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Lets a caller choose another file name and version.
     */
    public _MonitorDB(Context context, String name, int version) {
        super(context, name, null, version);
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    // converte in formato ISO i campi date di una tabella
    protected void updateDateTimeFields(SQLiteDatabase db, String tablename, String ID, String DATEMIS,
                                        String DATESEND) {

        // Column names come in as parameters so one routine serves any table; only the id and the
        // two date columns are read.
        Cursor cursor = db.query(tablename, new String[]{ID, DATEMIS, DATESEND}, null,
                null, null, null, null);

        try {
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            Long id = cursor.getLong(cursor.getColumnIndex(ID));
            String tmpDateMis = cursor.getString(cursor.getColumnIndex(DATEMIS));
            String tmpDateSend;
            // A NULL date_send is left out of the update, so that column stays NULL for unsent
            // rows.
            if (cursor.isNull(cursor.getColumnIndex(DATESEND)))
                tmpDateSend = null;
            else
                tmpDateSend = cursor.getString(cursor.getColumnIndex(DATESEND));

            ContentValues values = new ContentValues();
            values.put(DATEMIS, Utility.datetimeToIso(tmpDateMis));
            if (tmpDateSend != null)
                values.put(DATESEND, Utility.datetimeToIso(tmpDateSend));

            // One update per row, keyed by id; the finally block closes the cursor even if a
            // conversion or an update throws.
            db.update(tablename, values, ID
                    + " = " + id, null);

            cursor.moveToNext();
        }
        } finally {
            cursor.close();
        }
    }

}
