/*
 * A mutable holder of one glucose reading. Its twenty fields match, one for one and in the same
 * order, the TB_BGResult columns that DatabaseManager.insert binds from these getters.
 */
package com.brivaza.android.sdk.bg.data;

/**
 * One glucose reading, a row of TB_BGResult.
 */
public class BgResult {
	/**
	 * Always bound on insert, so the column default of 1 never applies; a reading whose change
	 * type was never set is stored as 0.
	 */
	private int changeType;
	private long lastChangeTime;
	/**
	 * This and the other String fields start as null; insert passes each through String.valueOf,
	 * so an unset one is stored as the text "null" rather than as SQL NULL.
	 */
	private String dataId;
	private long measureTime;
	/**
	 * Bound to the Lat and Lon columns. When no position is set, both stay 0.0, which matches the
	 * column defaults.
	 */
	private double latitude;
	private double longitude;
	/**
	 * The only float field, stored in a float column.
	 */
	private float timeZone;
	/**
	 * The reading itself, stored in BGValue. No unit or range check is applied here or on insert.
	 */
	private int bgValue;
	private int medication;
	private int timePeriod;
	private int measureType;
	private int measureState;
	private int sourceType;
	private long createTime;
	private String note;
	private String deviceType;
	private String deviceId;
	private int recordFlag;
	private String bottleId;
	private String userId;

	/**
	 * The accessors store and return values exactly as given, with no validation, so range rules
	 * must be kept by whoever fills the object.
	 */
	public int getChangeType() { return changeType; }
	public void setChangeType(int changeType) { this.changeType = changeType; }
	public long getLastChangeTime() { return lastChangeTime; }
	public void setLastChangeTime(long lastChangeTime) { this.lastChangeTime = lastChangeTime; }
	public String getDataId() { return dataId; }
	public void setDataId(String dataId) { this.dataId = dataId; }
	public long getMeasureTime() { return measureTime; }
	public void setMeasureTime(long measureTime) { this.measureTime = measureTime; }
	public double getLatitude() { return latitude; }
	public void setLatitude(double latitude) { this.latitude = latitude; }
	public double getLongitude() { return longitude; }
	public void setLongitude(double longitude) { this.longitude = longitude; }
	public float getTimeZone() { return timeZone; }
	public void setTimeZone(float timeZone) { this.timeZone = timeZone; }
	public int getBgValue() { return bgValue; }
	public void setBgValue(int bgValue) { this.bgValue = bgValue; }
	public int getMedication() { return medication; }
	public void setMedication(int medication) { this.medication = medication; }
	public int getTimePeriod() { return timePeriod; }
	public void setTimePeriod(int timePeriod) { this.timePeriod = timePeriod; }
	public int getMeasureType() { return measureType; }
	public void setMeasureType(int measureType) { this.measureType = measureType; }
	public int getMeasureState() { return measureState; }
	public void setMeasureState(int measureState) { this.measureState = measureState; }
	public int getSourceType() { return sourceType; }
	public void setSourceType(int sourceType) { this.sourceType = sourceType; }
	public long getCreateTime() { return createTime; }
	public void setCreateTime(long createTime) { this.createTime = createTime; }
	public String getNote() { return note; }
	public void setNote(String note) { this.note = note; }
	public String getDeviceType() { return deviceType; }
	public void setDeviceType(String deviceType) { this.deviceType = deviceType; }
	public String getDeviceId() { return deviceId; }
	public void setDeviceId(String deviceId) { this.deviceId = deviceId; }
	public int getRecordFlag() { return recordFlag; }
	public void setRecordFlag(int recordFlag) { this.recordFlag = recordFlag; }
	public String getBottleId() { return bottleId; }
	public void setBottleId(String bottleId) { this.bottleId = bottleId; }
	public String getUserId() { return userId; }
	public void setUserId(String userId) { this.userId = userId; }
}
