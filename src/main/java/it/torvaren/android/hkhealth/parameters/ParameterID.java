/*
 * Constants that serve as keys of the Parameters map. Send, Delete, Pulsox_Pi and Pulsox_Range_Pi
 * get no entry there, so Parameters.getParameter returns null for them.
 */
package it.torvaren.android.hkhealth.parameters;

public enum ParameterID {

    Send,
    Delete,
    Glycemia,
    Sistolic,
    Diastolic,
    Frequency,
    Ft4,
    Atpo,
    Tsh,
    Saturation,
    Weight,
    Range_Sistolic,
    Range_Diastolic,
    Range_Frequency,
    Range_Glycemia,
    Range_Weight,
    Pulsox_Saturation,
    Pulsox_Frequency,
    Pulsox_Pi,
    Pulsox_Range_Saturation,
    Pulsox_Range_Frequency,
    Pulsox_Range_Pi,
    Tracker_Step,
    Tracker_Dist,
    Tracker_Kcal,
    Tracker_Range_Step,
    Tracker_Range_Dist,
    Tracker_Range_Kcal
}
