/*
 * Holds string constants for the pressure package: a service path, the package name, two log tags,
 * a device key and a result-data key.
 */
package it.torvaren.android.hkhealth.pressure;

public class PressureCodes {
    public static final String PRESS_SERVICE 				= "/RegPressione";
    public static final String packageName 				    = "it.torvaren.android.hkhealth.pressure";
    public static final String TAG 					        = "PRESSURE";
    public static final String TAG_BP5              		= "BP5";
    public static final String BP5              			= "ihealth_bp5";
    
    
    public static final String RESULTDATA = "RESULTDATA";

}
