/*
 * Mutable holder for one oximeter measurement. PO3DataHelper.toHistoryData fills one per history
 * record before inserting it, and UploadService.loadPendingRecords fills one per cursor row; no
 * field is checked or converted here.
 */
package com.brivaza.android.sdk.po.storage;

/**
 * One row of TB_PO; each property is the column of the same name.
 */
public class PoRecord {
	/**
	 * PO3DataHelper sets 1 on each history row it inserts.
	 */
	private int changeType;
	/**
	 * Seconds since the epoch, not milliseconds; PO3DataHelper puts the same value here, in
	 * phoneCreateTime and in noteTs.
	 */
	private long lastChangeTime;
	/**
	 * For history rows this is measureTime in seconds as text, so two records with the same
	 * timestamp get the same id.
	 */
	private String phoneDataId;
	private long phoneCreateTime;
	/**
	 * Left at 0.0, along with lon, on rows built by PO3DataHelper.
	 */
	private double lat;
	private double lon;
	/**
	 * Hours east of UTC, daylight saving included; a zone offset of 19800000 ms gives 5.5.
	 */
	private float timeZone;
	private int activity;
	private String wave;
	/**
	 * Pulse rate, 0 to 255, taken as an unsigned byte; result holds SpO2 read the same way.
	 */
	private int pr;
	private int result;
	private int flowRate;
	private int resultSource;
	private int mood;
	private String weather;
	private String note;
	private long noteTs;
	/**
	 * Epoch seconds of the device's date fields, read in the phone's default zone.
	 */
	private long measureTime;
	private String mechineType;
	private String mechineDeviceId;
	/**
	 * Empty on rows from PO3DataHelper, while UploadService selects only rows whose iHealthID
	 * equals its userId.
	 */
	private String iHealthId;

	public int getChangeType() {
		return changeType;
	}

	public void setChangeType(int changeType) {
		this.changeType = changeType;
	}

	public long getLastChangeTime() {
		return lastChangeTime;
	}

	public void setLastChangeTime(long lastChangeTime) {
		this.lastChangeTime = lastChangeTime;
	}

	public String getPhoneDataId() {
		return phoneDataId;
	}

	public void setPhoneDataId(String phoneDataId) {
		this.phoneDataId = phoneDataId;
	}

	public long getPhoneCreateTime() {
		return phoneCreateTime;
	}

	public void setPhoneCreateTime(long phoneCreateTime) {
		this.phoneCreateTime = phoneCreateTime;
	}

	public double getLat() {
		return lat;
	}

	public void setLat(double lat) {
		this.lat = lat;
	}

	public double getLon() {
		return lon;
	}

	public void setLon(double lon) {
		this.lon = lon;
	}

	public float getTimeZone() {
		return timeZone;
	}

	public void setTimeZone(float timeZone) {
		this.timeZone = timeZone;
	}

	public int getActivity() {
		return activity;
	}

	public void setActivity(int activity) {
		this.activity = activity;
	}

	public String getWave() {
		return wave;
	}

	public void setWave(String wave) {
		this.wave = wave;
	}

	public int getPr() {
		return pr;
	}

	public void setPr(int pr) {
		this.pr = pr;
	}

	public int getResult() {
		return result;
	}

	public void setResult(int result) {
		this.result = result;
	}

	public int getFlowRate() {
		return flowRate;
	}

	public void setFlowRate(int flowRate) {
		this.flowRate = flowRate;
	}

	public int getResultSource() {
		return resultSource;
	}

	public void setResultSource(int resultSource) {
		this.resultSource = resultSource;
	}

	public int getMood() {
		return mood;
	}

	public void setMood(int mood) {
		this.mood = mood;
	}

	public String getWeather() {
		return weather;
	}

	public void setWeather(String weather) {
		this.weather = weather;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public long getNoteTs() {
		return noteTs;
	}

	public void setNoteTs(long noteTs) {
		this.noteTs = noteTs;
	}

	public long getMeasureTime() {
		return measureTime;
	}

	public void setMeasureTime(long measureTime) {
		this.measureTime = measureTime;
	}

	public String getMechineType() {
		return mechineType;
	}

	public void setMechineType(String mechineType) {
		this.mechineType = mechineType;
	}

	public String getMechineDeviceId() {
		return mechineDeviceId;
	}

	public void setMechineDeviceId(String mechineDeviceId) {
		this.mechineDeviceId = mechineDeviceId;
	}

	public String getIHealthId() {
		return iHealthId;
	}

	public void setIHealthId(String iHealthId) {
		this.iHealthId = iHealthId;
	}
}
