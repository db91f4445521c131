/*
 * A mutable record of one measurement; DatabaseHelper.insert reads its package-private fields
 * directly into the TB_BPMeasureResult columns. Several setters are named for the device side but
 * write fields with other names, so trace a value by its setter, not by its field.
 */
package brivaza.android.sdk.BP.sync;

/**
 * One stored measurement; the fields are the columns of TB_BPMeasureResult.
 */
public class BloodPressureRecord {
    /**
     * Stored as bpBPL. No setter writes it, so it stays 0 unless package code sets the field.
     */
    int bpLevel;
    int changeType;
    int highPressure;
    int lowPressure;
    int heartRate;
    int isArrhythmia;
    long lastChangeTime;
    double latitude;
    double longitude;
    long measureTime;
    int measureType;
    String deviceId;
    String deviceType;
    String note;
    long phoneCreateTime;
    String phoneDataId;
    float timeZone;
    /**
     * Stored as bpWL. Like bpLevel it has no setter, so it stays null by default.
     */
    String wl;
    /**
     * Filled by setClientId and stored in the bpun column.
     */
    String userName;
    long noteTs;
    int mood;
    int activity;
    String temp;
    String weather;
    String humidity;
    String visibility;
    int usedUserId;

    int bpMode;
    String description;
    int state;
    int sourceType;
    String comment;
    String label;
    String category;
    String attachment;
    int deleteFlag;

    public void setChangeType(int changeType) { this.changeType = changeType; }
    public void setLastChangeTime(long lastChangeTime) { this.lastChangeTime = lastChangeTime; }
    /**
     * setCreateTime and setDataId fill phoneCreateTime and phoneDataId, which are stored as
     * bpPhoneCreateTime and bpPhoneDataID.
     */
    public void setCreateTime(long createTime) { this.phoneCreateTime = createTime; }
    public void setDataId(String dataId) { this.phoneDataId = dataId; }
    public void setLatitude(double latitude) { this.latitude = latitude; }
    public void setLongitude(double longitude) { this.longitude = longitude; }
    /**
     * timeZone is a float and is stored in the REAL column bpTimeZone.
     */
    public void setTimeZone(float timeZone) { this.timeZone = timeZone; }
    public void setMeasureType(int measureType) { this.measureType = measureType; }
    /**
     * Systolic goes to highPressure (bpHP). The next three go to lowPressure (bpLP), heartRate
     * (bpHR) and isArrhythmia (bpIsArr).
     */
    public void setSystolic(int systolic) { this.highPressure = systolic; }
    public void setDiastolic(int diastolic) { this.lowPressure = diastolic; }
    public void setPulse(int pulse) { this.heartRate = pulse; }
    public void setIrregular(int irregular) { this.isArrhythmia = irregular; }
    public void setBpMode(int bpMode) { this.bpMode = bpMode; }
    public void setMeasureTime(long measureTime) { this.measureTime = measureTime; }
    public void setNote(String note) { this.note = note; }
    /**
     * setNoteTime and setNoteTs both write noteTs, so whichever runs last wins.
     */
    public void setNoteTime(long noteTime) { this.noteTs = noteTime; }
    public void setNoteTs(long noteTs) { this.noteTs = noteTs; }
    /**
     * The device name goes into deviceType (bpMechineType) and the MAC into deviceId
     * (bpMechineDeviceID).
     */
    public void setDeviceName(String deviceName) { this.deviceType = deviceName; }
    public void setDeviceMac(String deviceMac) { this.deviceId = deviceMac; }
    public void setDescription(String description) { this.description = description; }
    public void setClientId(String clientId) { this.userName = clientId; }
    public void setState(int state) { this.state = state; }
    public void setSourceType(int sourceType) { this.sourceType = sourceType; }
    public void setComment(String comment) { this.comment = comment; }
    public void setLabel(String label) { this.label = label; }
    public void setCategory(String category) { this.category = category; }
    public void setAttachment(String attachment) { this.attachment = attachment; }
    public void setDeleteFlag(int deleteFlag) { this.deleteFlag = deleteFlag; }
    public void setMood(int mood) { this.mood = mood; }
    public void setActivity(int activity) { this.activity = activity; }
    public void setTemp(String temp) { this.temp = temp; }
    public void setWeather(String weather) { this.weather = weather; }
    public void setHumidity(String humidity) { this.humidity = humidity; }
    public void setVisibility(String visibility) { this.visibility = visibility; }
    /**
     * Stored in the UsedUserid column.
     */
    public void setUsedUserId(int usedUserId) { this.usedUserId = usedUserId; }
}
