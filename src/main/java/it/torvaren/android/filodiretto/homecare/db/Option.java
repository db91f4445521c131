/*
 * Adds, removes and lists rows of homecare_options through the DBHelper that each instance
 * creates. save appends a row, delete removes every row with a given key, and query returns a
 * cursor over the whole table.
 */
package it.torvaren.android.filodiretto.homecare.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

public class Option {
	
	private DBHelper dbhelper;
	
	public Option(Context ctx) {
		this.dbhelper = new DBHelper(ctx);		
	}
	
	/**
	 * Always inserts a new row, so an existing key gains a second row. A SQLiteException is caught
	 * here, and the insert result is not returned.
	 */
	public void save(String type, String key, String value) {
		SQLiteDatabase db = this.dbhelper.getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put("type", type);
		cv.put("key", key);
		cv.put("value", value);
		try {
			db.insert("homecare_options", null, cv);
		} catch (SQLiteException se) {
		}		
	}
	
	/**
	 * Returns true when at least one row matched: two rows saved under one key give n = 2, and
	 * both are removed. It returns false when nothing matched or a SQLiteException was thrown.
	 */
	public boolean delete(String key) {
		boolean ret;
		SQLiteDatabase db = this.dbhelper.getWritableDatabase();
		try { 
			int n = db.delete("homecare_options", "key=?", new String[]{key});		
			if (n > 0)
				ret = true;
			else
				ret = false;
		} catch (SQLiteException se) {
			ret = false;
		}
		return ret;
	}
	
	/**
	 * Returns null if opening or querying throws; otherwise the caller owns the cursor and must
	 * close it.
	 */
	public Cursor query() {
		Cursor crs = null;	
		
		try {
			crs = dbhelper.getReadableDatabase().query("homecare_options", null, null, null, null, null, null, null);
		} catch (SQLiteException e) {
		}
		return crs;
	}
}
