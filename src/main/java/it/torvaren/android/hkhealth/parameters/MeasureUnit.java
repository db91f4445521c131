/*
 * Holds a unit label with its maxInt and maxDec values, read-only after construction.
 * Parameters.init attaches one or more of these to each Parameter, for example mg/dl with 3 and 0.
 */
package it.torvaren.android.hkhealth.parameters;

public class MeasureUnit {

    private String descr;
    private int maxInt;
    private int maxDec;

    public MeasureUnit(String descr, int maxInt, int maxDec){
        this.descr=descr;
        this.maxInt=maxInt;
        this.maxDec=maxDec;
    }

    public String getDescr() {
        return this.descr;
    }

    public int getMaxInt() {
        return this.maxInt;
    }

    public int getMaxDec() {
        return this.maxDec;
    }
}
