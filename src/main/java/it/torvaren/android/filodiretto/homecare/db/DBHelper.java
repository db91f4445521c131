/*
 * Creates the local SQLite database that holds one table, homecare_options, with text columns
 * type, key and value. Option opens this database through the helper to store and read its rows.
 */
package it.torvaren.android.filodiretto.homecare.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper {

    public static final String DB_NAME = "homecare_db";
    public static final int DB_VERSION = 1;
    
    public DBHelper(Context context) {
	    super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    	// The table has no primary key and no unique constraint, so a key saved twice becomes two
    	// separate rows. The type column is filled with 'OPTION' when an insert leaves it out.
    	String cmd = "CREATE TABLE 'homecare_options' (" + 
    			"'type' TEXT NOT NULL DEFAULT ('OPTION'),"  + 
    			"'key' TEXT NOT NULL," +
    			"'value' TEXT" +
    			");";
	    db.execSQL(cmd);
    	
    }
    
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	    
    }

}
