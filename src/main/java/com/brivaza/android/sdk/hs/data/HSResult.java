/*
 * One row of TB_HSResult. Its callers fill it through the setters, and HSDataBase.insert reads the
 * package-private fields directly, since the class has no getters.
 */
package com.brivaza.android.sdk.hs.data;

/**
 * One weighing as kept in TB_HSResult, in the column order of HSDataBase.
 */
public class HSResult {
	/**
	 * Adding a field means adding a column to createTable, a name to the insert's column list, a
	 * placeholder, and an entry in its argument array, all at the same position. Fields never set
	 * keep Java's defaults (0, 0.0 or null), and those are the values written.
	 */
	int changeType;
	long lastChangeTime;
	String dataId;
	long createTime;
	double latitude;
	double longitude;
	float timeZone;
	float bmi;
	float boneValue;
	float dci;
	float fatValue;
	float muscleValue;
	float waterValue;
	int measureType;
	float weightValue;
	long measureTime;
	String note;
	int deviceSource;
	String deviceId;
	String version;
	String userId;
	int uploadState;
	long uploadTime;
	int deviceType;
	int userType;
	String location;
	String weather;
	String photoPath;
	String extraInfo;
	int dataSource;

	/**
	 * Every setter only stores its argument; none checks ranges or nulls, so any value, including
	 * null strings, reaches the database as given.
	 */
	public void setChangeType(int changeType) {
		this.changeType = changeType;
	}

	public void setLastChangeTime(long lastChangeTime) {
		this.lastChangeTime = lastChangeTime;
	}

	public void setDataId(String dataId) {
		this.dataId = dataId;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public void setTimeZone(float timeZone) {
		this.timeZone = timeZone;
	}

	public void setBmi(float bmi) {
		this.bmi = bmi;
	}

	public void setBoneValue(float boneValue) {
		this.boneValue = boneValue;
	}

	public void setDci(float dci) {
		this.dci = dci;
	}

	public void setFatValue(float fatValue) {
		this.fatValue = fatValue;
	}

	public void setMuscleValue(float muscleValue) {
		this.muscleValue = muscleValue;
	}

	public void setWaterValue(float waterValue) {
		this.waterValue = waterValue;
	}

	public void setMeasureType(int measureType) {
		this.measureType = measureType;
	}

	public void setWeightValue(float weightValue) {
		this.weightValue = weightValue;
	}

	public void setMeasureTime(long measureTime) {
		this.measureTime = measureTime;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public void setDeviceSource(int deviceSource) {
		this.deviceSource = deviceSource;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setUploadState(int uploadState) {
		this.uploadState = uploadState;
	}

	public void setUploadTime(long uploadTime) {
		this.uploadTime = uploadTime;
	}

	public void setDeviceType(int deviceType) {
		this.deviceType = deviceType;
	}

	public void setUserType(int userType) {
		this.userType = userType;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public void setWeather(String weather) {
		this.weather = weather;
	}

	public void setPhotoPath(String photoPath) {
		this.photoPath = photoPath;
	}

	public void setExtraInfo(String extraInfo) {
		this.extraInfo = extraInfo;
	}

	public void setDataSource(int dataSource) {
		this.dataSource = dataSource;
	}
}
