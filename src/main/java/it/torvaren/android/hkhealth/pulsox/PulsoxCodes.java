/*
 * Holds string constants for the pulse oximeter package: a service path, the package name, two log
 * tags, a device key and a result-data key.
 */
package it.torvaren.android.hkhealth.pulsox;

public class PulsoxCodes {
    public static final String PULSOX_SERVICE 			= "/RegPulsox";
    public static final String packageName 				= "it.torvaren.android.hkhealth.pulsox";
    public static final String TAG 					    = "PULSOX";
    public static final String TAG_PO3 					= "PO3";
    public static final String PO3              		= "ihealth_po3";
    

    public static final String RESULTDATA 				= "RESULTDATA";
}
