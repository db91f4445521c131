/*
 * Holds string constants for the tracker package: a device key, the package name, two log tags and
 * a result-data key.
 */
package it.torvaren.android.hkhealth.tracker;

public class TrackerCodes {
	public static final String AM3				= "ihealth_am3";
	public static final String packageName		= "it.torvaren.android.hkhealth.tracker";
	public static final String TAG				= "TRACKER";
	public static final String RESULTDATA		= "RESULTDATA";
		
	public static final String TAG_AM3 		= "AM3";
}
