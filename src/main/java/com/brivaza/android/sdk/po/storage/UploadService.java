package com.brivaza.android.sdk.po.storage;

import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.Timer;

/**
 * Sends one user's TB_PO rows to the cloud: update starts an UploadTask on a timer thread, which
 * loads the rows with loadPendingRecords and deletes them once the upload succeeds.
 */
public class UploadService {
	boolean debug = false;
	Context context;
	String userId;
	String uploadKey;
	String uploadOption;

	public UploadService(Context context, String userId) {
		this.context = context;
		this.userId = userId;
		// The token and API name the SDK keeps for its cloud calls.
		this.uploadKey = context.getSharedPreferences("brivaza.sdk.author", 0).getString("accessToken", "");
		this.uploadOption = "OpenApiSpO2";
	}

	public void update() {
		new Timer(true).schedule(new UploadTask(this), 0);
	}

	/**
	 * Every TB_PO row of this user, oldest first.
	 */
	ArrayList<PoRecord> loadPendingRecords() {
		ArrayList<PoRecord> list = new ArrayList<PoRecord>();
		PoDatabase db = new PoDatabase(context);
		Cursor c = db.database.query("TB_PO", null, "iHealthID = ?", new String[] { String.valueOf(userId) }, null, null, null);
		while (c.moveToNext()) {
			PoRecord r = new PoRecord();
			r.setChangeType(c.getInt(c.getColumnIndex("ChangeType")));
			r.setLastChangeTime(c.getLong(c.getColumnIndex("LastChangeTime")));
			r.setPhoneDataId(c.getString(c.getColumnIndex("PhoneDataID")));
			r.setPhoneCreateTime(c.getLong(c.getColumnIndex("PhoneCreateTime")));
			r.setLat(c.getDouble(c.getColumnIndex("Lat")));
			r.setLon(c.getDouble(c.getColumnIndex("Lon")));
			r.setTimeZone(c.getFloat(c.getColumnIndex("TimeZone")));
			r.setActivity(c.getInt(c.getColumnIndex("Activity")));
			r.setWave(c.getString(c.getColumnIndex("Wave")));
			r.setPr(c.getInt(c.getColumnIndex("PR")));
			r.setResult(c.getInt(c.getColumnIndex("Result")));
			r.setFlowRate(c.getInt(c.getColumnIndex("FlowRate")));
			r.setResultSource(c.getInt(c.getColumnIndex("ResultSource")));
			r.setMood(c.getInt(c.getColumnIndex("Mood")));
			r.setWeather(c.getString(c.getColumnIndex("Weather")));
			r.setNote(c.getString(c.getColumnIndex("Note")));
			r.setNoteTs(c.getLong(c.getColumnIndex("NoteTS")));
			r.setMeasureTime(c.getLong(c.getColumnIndex("MeasureTime")));
			r.setMechineType(c.getString(c.getColumnIndex("MechineType")));
			r.setMechineDeviceId(c.getString(c.getColumnIndex("MechineDeviceID")));
			r.setIHealthId(c.getString(c.getColumnIndex("iHealthID")));
			list.add(r);
		}
		c.close();
		db.close();
		return list;
	}
}
