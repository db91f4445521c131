/*
 * Holds a monitoring entry's name, type and subscriber end date, plus a table of Parameter objects
 * keyed by ParameterID. Adding a parameter under an id that is already present replaces the
 * earlier one. Looking up an absent id returns null.
 */
package it.torvaren.android.filodiretto.homecare;

import it.torvaren.android.hkhealth.parameters.Parameter;
import it.torvaren.android.hkhealth.parameters.ParameterID;

import java.util.Hashtable;

public class MeasureMonitoring {

    /**
     * Hashtable rejects null keys and null values with a NullPointerException, so addParameter
     * needs both to be non-null.
     */
    private Hashtable<ParameterID, Parameter> range = new Hashtable<ParameterID, Parameter>();

    private String name;
    private String type;
    private String subscriberEndDate;

    public MeasureMonitoring(String name, String type, String enddate) {
        this.name = name;
        this.type = type;
        this.subscriberEndDate = enddate;
    }

    public String getName() {
        return this.name;
    }

    public String getType() {
        return this.type;
    }

    public String getEndDate() {
        return this.subscriberEndDate;
    }

    public void addParameter(ParameterID id, Parameter p) {
        range.put(id, p);
    }

    public Parameter getParameter(ParameterID id) {
        return range.get(id);
    }
}
