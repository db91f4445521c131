/*
 * Collects one TB_AM_ActivitySummary row as ContentValues keyed by the table's column names, so
 * DbHelper.insert can store it as it is. Each setter overwrites any earlier value for its column.
 * Columns never set are left out of the row, so the table's defaults (DataType 1, Lat and Lon 0.0)
 * or null apply.
 */
package com.brivaza.android.sdk.am.db;

import android.content.ContentValues;

/**
 * One row of TB_AM_ActivitySummary; each setter fills its column.
 */
public class ActivitySummary {
	private final ContentValues values = new ContentValues();

	/**
	 * Returns the live instance, not a copy, so setters called afterwards still change what the
	 * caller holds.
	 */
	public ContentValues getValues() {
		return values;
	}

	public void setDataType(int dataType) {
		values.put("DataType", dataType);
	}

	public void setLastChangeTime(long lastChangeTime) {
		values.put("LastChangeTime", lastChangeTime);
	}

	public void setDataId(String dataId) {
		values.put("DataID", dataId);
	}

	public void setMeasureTime(long measureTime) {
		values.put("MeasureTime", measureTime);
	}

	public void setLatitude(double latitude) {
		values.put("Lat", latitude);
	}

	public void setLongitude(double longitude) {
		values.put("Lon", longitude);
	}

	public void setTimeZone(float timeZone) {
		values.put("TimeZone", timeZone);
	}

	public void setUseTime(int useTime) {
		values.put("UseTime", useTime);
	}

	public void setSteps(int steps) {
		values.put("Steps", steps);
	}

	public void setDistance(int distance) {
		values.put("Distance", distance);
	}

	public void setCalorie(float calorie) {
		values.put("Calorie", calorie);
	}

	public void setNote(String note) {
		values.put("Note", note);
	}

	public void setRemark(String remark) {
		values.put("Remark", remark);
	}

	public void setExtra(String extra) {
		values.put("Extra", extra);
	}

	/**
	 * The device fields go into the MechineType and MechineDeviceID columns, and the user name
	 * into iHealthID, the column SyncManager filters on.
	 */
	public void setDeviceType(String deviceType) {
		values.put("MechineType", deviceType);
	}

	public void setDeviceId(String deviceId) {
		values.put("MechineDeviceID", deviceId);
	}

	public void setUserName(String userName) {
		values.put("iHealthID", userName);
	}
}
