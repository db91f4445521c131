/*
 * Describes one ParameterID with lower and upper alert limits, a mandatory flag, and a list of
 * measure units that Parameters.init fills one at a time.
 */
package it.torvaren.android.hkhealth.parameters;

import java.util.ArrayList;

public class Parameter {

    private ParameterID id;
    private float alertLimitInf;
    private float alertLimitSup;
    private boolean mandatory;
    /**
     * Stays null until the first addMeasureUnit call, so getMeasureUnits returns null for a
     * Parameter with no units. Units keep the order in which they were added.
     */
    private ArrayList<MeasureUnit> measureUnits;

    public Parameter(ParameterID id, float alertLimitInf, float alertLimitSup, boolean mandatory){

        this.id=id;
        this.alertLimitInf= alertLimitInf;
        this.alertLimitSup= alertLimitSup;
        this.mandatory=mandatory;

    }

    public ParameterID getId() {
        return id;
    }

    public float getAlertLimitInf() {
        return this.alertLimitInf;
    }

    public float getAlertLimitSup() {
        return this.alertLimitSup;
    }

    public void addMeasureUnit(MeasureUnit measureUnit){

        if(this.measureUnits==null){
            this.measureUnits=new ArrayList<>();
        }

        this.measureUnits.add(measureUnit);
    }

    /**
     * Returns the stored list itself, so any change a caller makes also shows up in every later
     * Parameters lookup.
     */
    public ArrayList<MeasureUnit> getMeasureUnits() {
        return this.measureUnits;
    }

    public boolean isMandatory() {
        return this.mandatory;
    }

}
