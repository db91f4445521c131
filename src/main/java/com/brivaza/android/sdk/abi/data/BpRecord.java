/*
 * Of the setters, eleven forward to BloodPressureRecord setters under the parent's names, and
 * twelve only assign a field of this class. This class declares no getters, so the twelve values
 * are reachable directly only from this package.
 */
package com.brivaza.android.sdk.abi.data;

import brivaza.android.sdk.BP.sync.BloodPressureRecord;

/**
 * A measurement of the ABI SDK, stored in the same TB_BPMeasureResult rows: the setters with a
 * column fill it, the others keep their value here.
 */
public class BpRecord extends BloodPressureRecord {
    int bodyPosition;
    int arrhythmiaHL;
    String accurateTimeLocation;
    long radialTime;
    String dataFromSource;
    int position;
    int leftOrRight;
    String locationLastSystolic;
    String locationDiastolic;
    String handLeads;
    String stdLeads;
    int flag;

    /**
     * The setters from here to setUserId only rename parent setters, so the value is stored under
     * the parent's meaning. For example, setHeartRate(72) sets what the parent calls pulse, and
     * setUserId sets its client id.
     */
    public void setMeasuringCategory(int measuringCategory) { setMeasureType(measuringCategory); }
    public void setMeasuringTime(long measuringTime) { setMeasureTime(measuringTime); }
    /**
     * The adjusted measuring time becomes the parent's last change time, not a second measuring
     * time.
     */
    public void setMeasuringTimeAdjusted(long measuringTimeAdjusted) { setLastChangeTime(measuringTimeAdjusted); }
    public void setUploadId(String uploadId) { setDataId(uploadId); }
    public void setLng(double lng) { setLongitude(lng); }
    public void setLat(double lat) { setLatitude(lat); }
    public void setHeartRate(int heartRate) { setPulse(heartRate); }
    public void setArrhythmia(int arrhythmia) { setIrregular(arrhythmia); }
    /**
     * The accurate time goes to the parent's create time, while its location, set through
     * setAccurateTimeLocation, stays in a field of this class.
     */
    public void setAccurateTime(long accurateTime) { setCreateTime(accurateTime); }
    public void setDeviceId(String deviceId) { setDeviceMac(deviceId); }
    public void setUserId(String userId) { setClientId(userId); }
    /**
     * From here to the end, each setter only assigns a package-private field, so no parent column
     * receives these values through this class.
     */
    public void setBodyPosition(int bodyPosition) { this.bodyPosition = bodyPosition; }
    public void setArrhythmiaHL(int arrhythmiaHL) { this.arrhythmiaHL = arrhythmiaHL; }
    public void setAccurateTimeLocation(String accurateTimeLocation) { this.accurateTimeLocation = accurateTimeLocation; }
    public void setRadialTime(long radialTime) { this.radialTime = radialTime; }
    public void setDataFromSource(String dataFromSource) { this.dataFromSource = dataFromSource; }
    public void setPosition(int position) { this.position = position; }
    public void setLeftOrRight(int leftOrRight) { this.leftOrRight = leftOrRight; }
    public void setLocationLastSystolic(String locationLastSystolic) { this.locationLastSystolic = locationLastSystolic; }
    public void setLocationDiastolic(String locationDiastolic) { this.locationDiastolic = locationDiastolic; }
    public void setHandLeads(String handLeads) { this.handLeads = handLeads; }
    public void setStdLeads(String stdLeads) { this.stdLeads = stdLeads; }
    public void setFlag(int flag) { this.flag = flag; }
}
