/*
 * Integer event codes that the driver puts in Message.what and that the client receives as the id
 * in handleMsg_Pressure_BP5. Each code arrives with its own object, usually a Bundle with one key
 * per event. Codes 1 to 19 are device events reported through the device SDK, codes 81 to 87 are
 * Android Bluetooth adapter broadcasts, and -1 is an error.
 */
package it.torvaren.android.hkdrivers.ihealth.pressure.bp5;

/**
 * Codes for BP5 Bluetooth Pressure device
 */
public class Codes_Pressure_BP5 {
    

    /**
     * TAG list for LOG purposes
     */
    public final static String TAG = "DRIVER iHealth_Pressure_BP5";
    
    /**
     * Sent with a Bundle whose key ERROR holds the error code the device SDK reported.
     */
    public final static int MSG_ERROR = -1;
    
    /**
     * Messages from IHealth BP5 Manager
     */
    public final static int MSG_READY = 1;
    public final static int MSG_BTCONNECT = 2;
    public final static int MSG_BTDISCONNECT = 3;
    public final static int MSG_USERSTATUS = 4;
    public final static int MSG_CONNECTRESULT = 5;
    public final static int MSG_OFFLINEDATA = 6;
    public final static int MSG_RESULT = 7;
    public final static int MSG_ANGLE = 10;
    public final static int MSG_BATTERY = 11;
    public final static int MSG_INDEN = 12;
    public final static int MSG_MEASURE = 13;
    public final static int MSG_POWEROFF = 16;
    public final static int MSG_PRESSURE = 17;
    public final static int MSG_ZEROING = 18;
    public final static int MSG_ZEROOVER = 19;
    
    /**
     * Messages from Android Bluetooth Adapter
     */
    public final static int MSG_BT_ACTION_FOUND = 81;
    /**
     * The two bond codes are posted only for a pairing that completes (BONDING to BONDED) or a
     * pairing that is removed (BONDED to NONE).
     */
    public final static int MSG_BT_DEVICE_BOND_NONE = 82;
    public final static int MSG_BT_DEVICE_BOND_BONDED = 83;
    public final static int MSG_BT_DISCOVERY_FINISHED = 84;
    public final static int MSG_BT_DISCOVERY_STARTED = 85;
    /**
     * Posted for every adapter state other than STATE_ON, including the transitional ones.
     */
    public final static int MSG_BT_OFF = 86;
    public final static int MSG_BT_ON = 87;
    
    public static final String[] errorMsg = {
    };
    

}
