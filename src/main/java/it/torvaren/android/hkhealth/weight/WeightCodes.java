/*
 * Collects the string constants for the weight feature: log tags, device identifiers, preference
 * and result keys, the "/RegPeso" service path and the package name.
 */
package it.torvaren.android.hkhealth.weight;

public class WeightCodes {
    public static final String TAG="WEIGHT";
    public static final String HS3 = "ihealth_hs3";
    public static final String WEIGHT_SERVICE = "/RegPeso";
    public static final String RESULTDATA = "RESULTDATA";
    public static final String INSTR_WEIGHT_PREF = "weightInstr";
    public static final String TAG_HS3 = "HS3";
    public static final String packageName = "it.torvaren.android.hkhealth.weight";
}
