/*
 * Has the same shape as Parameter but uses a plain String id instead of a ParameterID, so any
 * string can serve as the name without an enum constant.
 */
package it.torvaren.android.hkhealth.parameters;

import java.util.ArrayList;

public class Parameter2 {

    private String id;
    private float alertLimitInf;
    private float alertLimitSup;
    private boolean mandatory;
    /**
     * Null until addMeasureUnit first runs. Before that, getMeasureUnits returns null; after it,
     * getMeasureUnits returns this same list rather than a copy.
     */
    private ArrayList<MeasureUnit> measureUnits;

    public Parameter2(String id, float alertLimitInf, float alertLimitSup, boolean mandatory){

        this.id=id;
        this.alertLimitInf= alertLimitInf;
        this.alertLimitSup= alertLimitSup;
        this.mandatory=mandatory;

    }

    public String getId() {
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

    public ArrayList<MeasureUnit> getMeasureUnits() {
        return this.measureUnits;
    }

    public boolean isMandatory() {
        return this.mandatory;
    }

}
