/*
 * Loads the signed-in user's email, access token and API host from the "brivaza.sdk.author"
 * preferences when it is constructed. It also reads that user's stored blood pressure rows from
 * the local database into record objects. SyncTask reads the package-visible email, accessToken
 * and host fields when it uploads, so the preferences must hold the login before a manager is
 * created. loadRecords opens its own database helper and closes the cursor and the database before
 * it returns.
 */
package brivaza.android.sdk.BP.sync;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import brivaza.android.sdk.BP.config.ApiConfig;

public final class SyncManager {
    public Context    context;
    public TimerTask  timerTask;
    public final Timer timer = new Timer();
    /**
     * These values are read once in the constructor, so later changes to the preferences are not
     * seen by this instance.
     */
    String            email, accessToken, host;
    
    public SyncManager(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("brivaza.sdk.author",
                Context.MODE_PRIVATE);
        email = sharedPreferences.getString("email", "");
        accessToken = sharedPreferences.getString("accessToken", "");
        sharedPreferences.getString("refreshToken", "");
        host = sharedPreferences.getString("Host", "");
        // An empty or missing Host entry falls back to ApiConfig.defaultHost, so every request
        // from this manager goes to one fixed host.
        if ("".equals(host)) {
            host = ApiConfig.defaultHost;
        }
        this.context = context;
    }

    /** Reads the stored measurements of the manager's user; null if there are none. */
    static ArrayList loadRecords(SyncManager manager) {
        // Stays null when the query matches no row, so callers must check for null rather than for
        // an empty list.
        ArrayList bpRecords = null;
        DatabaseHelper databaseHelper = new DatabaseHelper(manager.context);
        Cursor cur = databaseHelper.query("TB_BPMeasureResult", null,
                "bpun='" + String.valueOf(manager.email).replace("'", "''") + "'");
        // Moves the cursor from before the first row onto it; each pass of the loop reads the
        // current row and then advances with moveToNext.
        cur.moveToFirst();
        if (cur.getCount() > 0) {
            bpRecords = new ArrayList();
            for (int i = 0; i < cur.getCount(); i++) {
                BloodPressureRecord bpRecord = new BloodPressureRecord();
                bpRecord.bpLevel = cur.getInt(cur.getColumnIndex("bpBPL"));
                bpRecord.changeType = cur.getInt(cur.getColumnIndex("bpChangeType"));
                bpRecord.highPressure = cur.getInt(cur.getColumnIndex("bpHP"));
                bpRecord.heartRate = cur.getInt(cur.getColumnIndex("bpHR"));
                bpRecord.isArrhythmia = cur.getInt(cur.getColumnIndex("bpIsArr"));
                bpRecord.lastChangeTime = cur.getLong(cur.getColumnIndex("bpLastChangeTime"));
                bpRecord.latitude = cur.getFloat(cur.getColumnIndex("bpLat"));
                bpRecord.longitude = cur.getFloat(cur.getColumnIndex("bpLon"));
                bpRecord.lowPressure = cur.getInt(cur.getColumnIndex("bpLP"));
                bpRecord.measureTime = cur.getLong(cur.getColumnIndex("bpMeasureTime"));
                bpRecord.measureType = cur.getInt(cur.getColumnIndex("bpMeasureType"));
                bpRecord.deviceId = cur.getString(cur.getColumnIndex("bpMechineDeviceID"));
                bpRecord.deviceType = cur.getString(cur.getColumnIndex("bpMechineType"));
                bpRecord.note = cur.getString(cur.getColumnIndex("bpNote"));
                bpRecord.phoneCreateTime = cur.getLong(cur.getColumnIndex("bpPhoneCreateTime"));
                bpRecord.phoneDataId = cur.getString(cur.getColumnIndex("bpPhoneDataID"));
                bpRecord.timeZone = cur.getFloat(cur.getColumnIndex("bpTimeZone"));
                bpRecord.wl = cur.getString(cur.getColumnIndex("bpWL"));
                bpRecord.userName = cur.getString(cur.getColumnIndex("bpun"));
                bpRecord.setNoteTs(cur.getLong(cur.getColumnIndex("bpNoteTS")));
                bpRecord.setMood(cur.getInt(cur.getColumnIndex("bpMood")));
                bpRecord.setActivity(cur.getInt(cur.getColumnIndex("bpActivity")));
                bpRecord.setTemp(cur.getString(cur.getColumnIndex("temp")));
                bpRecord.setWeather(cur.getString(cur.getColumnIndex("weather")));
                bpRecord.setHumidity(cur.getString(cur.getColumnIndex("humidity")));
                bpRecord.setVisibility(cur.getString(cur.getColumnIndex("visibility")));
                bpRecord.setUsedUserId(cur.getInt(cur.getColumnIndex("UsedUserid")));
                
                bpRecords.add(bpRecord);
                cur.moveToNext();
            }
        }
        cur.close();
        // Closes the connection kept in the helper's database field and clears it before closing
        // the helper itself.
        if (databaseHelper.database != null && databaseHelper.database.isOpen()) {
            databaseHelper.database.close();
            databaseHelper.database = null;
        }
        databaseHelper.close();
        return bpRecords;
    }
}
